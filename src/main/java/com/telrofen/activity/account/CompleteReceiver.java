/*
 * Reacts to the download manager's broadcasts. On completion it shows a toast asking the user to
 * tap the notification to install, then queries the finished download by its id. On a notification
 * click it shows a downloading toast.
 */
package com.telrofen.activity.account;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

/**
 * 
 * 类描述：下载完成接收
 * 
 */
public class CompleteReceiver extends BroadcastReceiver {
	private DownloadManager mDownloadManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			Toast.makeText(context, "下载完成了,点击通知栏进行安装", Toast.LENGTH_LONG)
					.show();
			// Falls back to 0 when the intent carries no id.
			long downloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			mDownloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor c = mDownloadManager.query(query);
			c.getColumnCount();
			c.close();
		} else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
			Toast.makeText(context, "正在下载....", Toast.LENGTH_LONG).show();
		}

	}
}
