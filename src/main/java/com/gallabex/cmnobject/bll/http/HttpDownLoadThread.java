/*
 * Downloads files one at a time on one background thread, the process-wide instance created and
 * started by the first getInstance call. Callers queue HttpDownLoadInfo jobs with appendQueue; run
 * takes the oldest job every 50 ms, writes the response body to the job's file path and reports
 * progress, success or failure to the job's listener on this background thread. The queue and the
 * move of a job into mHttpDownLoadInfo happen under the instance lock, which the query methods
 * also take. stopThread pauses taking new jobs without ending the loop.
 */
package com.gallabex.cmnobject.bll.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

public class HttpDownLoadThread extends Thread {
	/**
	 * Named forms of the results returned by isDownloading and isDownloadingByFilePath.
	 */
	public static final int Downloading = 0;
	public static final int None = -1;
	public static final int Waiting = 1;

	private ArrayList<HttpDownLoadInfo> mHttpDownloadArrayList = null;
	/**
	 * The job being processed, or null; volatile so query methods on other threads see the latest
	 * assignment.
	 */
	private volatile HttpDownLoadInfo mHttpDownLoadInfo = null;
	private volatile boolean bRunning = false;
	private static HttpDownLoadThread sInstance = null;
	
	private HttpDownLoadThread() {
		mHttpDownloadArrayList = new ArrayList<HttpDownLoadInfo>();
		
		// Set before start so the first loop pass can already take a job.
		startThread();
		start();
	}
	
	public static synchronized HttpDownLoadThread getInstance() {
		if (null == sInstance) {
			sInstance = new HttpDownLoadThread();
		}
		
		return sInstance;
	}

	@Override
	public void run() {
		while(true){
			// Reset for every job so progress counts only this download's bytes.
			long nCurrentSize = 0;

			synchronized (this) {
				// While stopped, jobs stay queued and are picked up again after startThread.
				mHttpDownLoadInfo = ((bRunning) && (mHttpDownloadArrayList.size() > 0)) ? mHttpDownloadArrayList.remove(0) : null;
			}
			if (null != mHttpDownLoadInfo) {
				try {
					String filePath = mHttpDownLoadInfo.getFilePath();
					
					// A path with no "/" gives -1 here, so substring throws and the job ends in
					// onFailure through the generic catch.
					int nIndex = filePath.lastIndexOf("/");
					String tempPath = filePath.substring(0, nIndex);
					File fileEntry = new File(tempPath);
					if (!fileEntry.exists()) {
						fileEntry.mkdirs();
					}
					
					File fileProgress = new File(filePath);
					//如果文件存在，并且不需要重新下载则跳出
					if (!fileProgress.exists() || mHttpDownLoadInfo.isReDownLoad()) {
						URL url = new URL(mHttpDownLoadInfo.getUrlWithParam());							
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						try {
						conn.setConnectTimeout(5000);      
						conn.setRequestMethod("GET");
						
						// Only status 200 counts as success; any other code, including other 2xx
						// codes, goes to onFailure with the status message.
						if(conn.getResponseCode() == 200){
							InputStream inp = conn.getInputStream();
							int nSize = conn.getContentLength();
							byte[] buf = new byte[4096];
							int len=0;
							// Written to a temporary file first, so a failed download leaves no partial file behind.
							File fileTemp = new File(filePath + ".tmp");
							FileOutputStream fos = new FileOutputStream(fileTemp);
							try {
							while((len=inp.read(buf))!=-1){
								fos.write(buf, 0, len);
								if (mHttpDownLoadInfo.isProgressed()) {
									nCurrentSize = nCurrentSize + len;
									// Float division keeps the fraction; for example 8192 of 16384
									// bytes gives 50.
									int nProgress = (int)((nCurrentSize / (float) (nSize)) * 100);
									mHttpDownLoadInfo.getListener().onProgress(mHttpDownLoadInfo.getUrlWithParam(), nProgress, (int)nCurrentSize, nSize);
								}
							}
							} finally {
								fos.close();
								inp.close();
							}
							// Any earlier file is removed first, since a re-download targets a
							// path that may already exist.
							fileProgress.delete();
							fileTemp.renameTo(fileProgress);
							
							mHttpDownLoadInfo.getListener().onSuccess(mHttpDownLoadInfo.getUrlWithParam(), filePath);
						} else {
							String strResult = null;
							strResult = "Error Response: " + conn.getResponseMessage();
							Log.d("http", strResult);
							mHttpDownLoadInfo.getListener().onFailure(mHttpDownLoadInfo.getUrlWithParam(), strResult);
						}
						} finally {
							conn.disconnect();
						}
					} else {
						// An existing file that needs no re-download is reported as success
						// without any network request.
						mHttpDownLoadInfo.getListener().onSuccess(mHttpDownLoadInfo.getUrlWithParam(), filePath);
					}
				} catch (ClientProtocolException e) {
					String strResult = null;
					strResult = e.getMessage();
					e.printStackTrace();
					mHttpDownLoadInfo.getListener().onFailure(mHttpDownLoadInfo.getUrlWithParam(), strResult);
				} catch (IOException e) {
					String strResult = null;
					strResult = e.getMessage();
					e.printStackTrace();
					mHttpDownLoadInfo.getListener().onFailure(mHttpDownLoadInfo.getUrlWithParam(), strResult);
				} catch (Exception e) {
					String strResult = null;
					strResult = e.getMessage();
					e.printStackTrace();
					mHttpDownLoadInfo.getListener().onFailure(mHttpDownLoadInfo.getUrlWithParam(), strResult);
				}
			} else {
				mHttpDownLoadInfo = null;
			}

			try {
				// Polling pause between jobs and while the queue is empty.
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	//判断是否在下载队列中,0正在下载，-1没有，其他为在队列中等待
	public synchronized int isDownloading(String urlWithParam) {
		int nRet = -1;
		
		// The field is read once so the null check and the comparison use the same job.
		HttpDownLoadInfo info = mHttpDownLoadInfo;
		if ((null == info) || (!info.getUrlWithParam().equals(urlWithParam))) {
			for (int i = 0; i<mHttpDownloadArrayList.size(); i++) {
				if (mHttpDownloadArrayList.get(i).getUrlWithParam().equals(urlWithParam)) {
					nRet = 1;
					break;
				}
			}			
		} else {
			nRet = 0;
		}
		
		return nRet;
	}
	
	//判断是否在下载队列中,0正在下载，-1没有，其他为在队列中等待
	public synchronized int isDownloadingByFilePath(String filePath) {
		int nRet = -1;
		
		if ((null == mHttpDownLoadInfo) || (!mHttpDownLoadInfo.getFilePath().equals(filePath))) {
			for (int i = 0; i<mHttpDownloadArrayList.size(); i++) {
				if (mHttpDownloadArrayList.get(i).getFilePath().equals(filePath)) {
					nRet = 1;
					break;
				}
			}			
		} else {
			nRet = 0;
		}
		
		return nRet;
	}

	private StringBuilder getStringBuilder(HttpResponse response)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				response.getEntity().getContent(), "UTF-8"));
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		return sb;
	}

	public void startThread() {
		bRunning = true;
	}

	public void stopThread() {
		bRunning = false;
	}

	/**
	 * Uses the same lock run takes when removing jobs; duplicates are not filtered, so callers can
	 * check isDownloading first.
	 */
	public synchronized void appendQueue(HttpDownLoadInfo downLoadInfo) {
		mHttpDownloadArrayList.add(downLoadInfo);
	}
}
