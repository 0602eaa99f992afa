/*
 * Collects feedback text and, when send is tapped, passes it as a plain-text share intent through
 * the system chooser and then closes; empty text only shows a toast and keeps the screen open. The
 * back icon closes the screen.
 */
package com.telrofen.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telrofen.R;
import com.telrofen.base.BaseActivity;

/**
 * 意见反馈：the reader writes a remark and hands it to an app of the device that sends it (mail,
 * messaging); no server of the library takes feedback.
 */
public class FeedbackActivity extends BaseActivity {
	private EditText mContentEditText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		updateTitle("意见反馈");
		updateLeftImageView(R.drawable.com_title_back);

		mContentEditText = (EditText) findViewById(R.id.activity_feedback_edittext_content);
		findViewById(R.id.activity_feedback_button_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mContentEditText.getText().toString();
				// TextUtils.isEmpty is true only for null or zero length, so text made only of
				// spaces is still sent.
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(FeedbackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
				intent.putExtra(Intent.EXTRA_TEXT, content);
				// The chooser lets the reader pick the sending app; the activity finishes right
				// after starting it, so cancelling the chooser also discards the typed text.
				startActivity(Intent.createChooser(intent, "意见反馈"));
				finish();
			}
		});
	}

	@Override
	public void onLeftImageViewClicked(View view) {
		finish();
	}
}
