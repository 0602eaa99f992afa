/*
 * Downloads a URL to a file using the Apache HTTP client on an AsyncTask background thread.
 * retrieveFile wraps the caller's indicator so that progress goes through publishProgress and
 * reaches the caller on the UI thread. The final result is passed straight through from the
 * background thread. doRetrieveFile does the blocking GET, streaming 1024-byte chunks to disk.
 */
package com.taobao.mteam.localoc.connector;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

@SuppressWarnings("unchecked")
public class HttpFileRetriever {
    public void retrieveFile(String url, File file, final RetrieveProgressIndicator retrieveProgressIndicator) {
        // Only doInBackground and onProgressUpdate are overridden, so completion is signalled
        // through retrieveResult rather than onPostExecute.
        new AsyncTask<RetrieveParam, Long, Void>() {
            @Override
            protected Void doInBackground(RetrieveParam... params) {
                doRetrieveFile(params[0].url, params[0].file, new RetrieveProgressIndicator() {
                    @Override
                    public void indicateRetrieveProgress(long retrievedBytes, long totalBytes) {
                        Long[] userData = {retrievedBytes, totalBytes};
                        // The two values are packed as Long[] because onProgressUpdate receives
                        // them as varargs in the same order.
                        publishProgress(userData);
                    }

                    @Override
                    public void retrieveResult(String file, boolean success) {
                        // Called on the background thread, not the UI thread.
                        retrieveProgressIndicator.retrieveResult(file, success);

                    }
                });
                return null;
            }

            @Override
            protected void onProgressUpdate(Long... objs) {
                super.onProgressUpdate(objs);
                retrieveProgressIndicator.indicateRetrieveProgress(objs[0], objs[1]);
            }
        }.execute(new RetrieveParam(url, file), null);

    }
    private void doRetrieveFile(String url, File file, final RetrieveProgressIndicator retrieveProgressIndicator) {
        // A new client is built per download and shut down on every exit path below.
        HttpParams params = new BasicHttpParams();
        params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        HttpClient client = new DefaultHttpClient(params);

        HttpGet getRequest;
        try {
            getRequest = new HttpGet(url);
        } catch (IllegalArgumentException e) {
            client.getConnectionManager().shutdown();
            retrieveProgressIndicator.retrieveResult(file.getAbsolutePath(), false);
            return;
        }

        boolean success = false;
        try {
            HttpResponse response = client.execute(getRequest);
            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode != HttpStatus.SC_OK) {
                // The early return still passes through the finally block, so the connection
                // manager is shut down.
                retrieveProgressIndicator.retrieveResult(file.getAbsolutePath(), false);
                return;
            }
            HttpEntity entity = response.getEntity();
            // The length is -1 when the server sends none, and that value is forwarded as
            // totalBytes.
            long fileLength = entity.getContentLength();
            if (entity != null) {
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    byte[] data = new byte[1024];
                    outputStream = new FileOutputStream(file);
                    inputStream = entity.getContent();
                    long totalBytes = 0;
                    int length;
                    while ((length = inputStream.read(data)) > 0) {
                        outputStream.write(data, 0, length);
                        totalBytes += length;

                        // progress report after each chunk
                        retrieveProgressIndicator.indicateRetrieveProgress(totalBytes, fileLength);
                    }

                } finally {
                    // The nested finally makes sure the output stream is closed even when closing
                    // the input throws.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } finally {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }

                    entity.consumeContent();
                }
                success = true;
            }
        } catch (Exception e) {
            // Any failure while executing or copying aborts the request and leaves success false.
            getRequest.abort();
        } finally {
            client.getConnectionManager().shutdown();
        }

        // The invalid-URL, non-200 and final exits each report the result once.
        retrieveProgressIndicator.retrieveResult(file.getAbsolutePath(), success);
    }


    public interface RetrieveProgressIndicator {
        /**
         * Reports the bytes retrieved so far and the total content length.
         */
        public void indicateRetrieveProgress(long retrievedBytes, long totalBytes);

        /**
         * Receives the target file's absolute path and whether the download completed.
         */
        public void retrieveResult(String path, boolean success);

    }

    /**
     * Carries the URL and target file into doInBackground.
     */
    private static class RetrieveParam {
        String url;
        File file;

        RetrieveParam(String url, File file) {
            this.url = url;
            this.file = file;
        }
    }
}
