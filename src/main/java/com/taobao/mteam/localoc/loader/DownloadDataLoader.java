/*
 * Updates the local data file from the network. A JSON config is fetched and its version compared
 * with the local file's, and the file is downloaded over the local copy only when the remote one
 * is newer. load chains getUpdateInfo into loadUrl, and the listener gets a path in every branch,
 * so callers can go on with whatever file is present.
 */
package com.taobao.mteam.localoc.loader;

import android.content.Context;

import com.taobao.mteam.localoc.connector.HttpFileRetriever;
import com.taobao.mteam.localoc.connector.HttpInfoRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class DownloadDataLoader extends DataLoader {

    public static String CONFIG_URL = "http://download.cdn.example/freedom/16919/default/hzxxintime_config.csv";

    @Override
    public void load(final Context context, final LoadCompleteListener listener) {
        // getUpdateInfo returns null both when the fetch fails and when nothing newer exists; both
        // cases end in reporting the current local path.
        RemoteConfig rc = getUpdateInfo(context);
        String url = rc == null ? null : rc.url;
        loadUrl(context, listener, url);
    }

    public void loadUrl(final Context context, final LoadCompleteListener listener, String url) {
        final String localFilePath = getLocalStorageFilePath(context);
        // Without a URL nothing is downloaded, and the existing path is reported even if no file
        // exists there.
        if (url == null) {
            listener.onLoadComplete(localFilePath);
        } else {
            HttpFileRetriever httpFileRetriever = new HttpFileRetriever();
            // The download targets the same path the asset loader writes, so it overwrites the
            // current copy.
            File tmpFile = new File(localFilePath);
            httpFileRetriever.retrieveFile(url, tmpFile, new HttpFileRetriever.RetrieveProgressIndicator() {

                @Override
                public void indicateRetrieveProgress(long proccessedSize, long contentLength) {
                }

                @Override
                public void retrieveResult(String temporaryFileName, boolean succeedFlag) {
                    // The listener gets the retriever's file name whether or not succeedFlag is
                    // true.
                    listener.onLoadComplete(temporaryFileName);
                }
            });
        }
    }

    public RemoteConfig getUpdateInfo(Context context) {
        RemoteConfig rc = readRemoteConfig();
        if (rc != null) {
            String currentPath = getLocalStorageFilePath(context);
            File localFile = new File(currentPath);
            // A missing or unreadable local file counts as -1, so any remote version of 0 or more
            // is offered. Example: remote 5 with local 5 gives null, while remote 6 with local 5
            // keeps the config.
            int currentV = -1;
            if (localFile.exists()) {
                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(localFile);
                    currentV = getDataVersion(inputStream);
                } catch (Exception e) {
                    currentV = -1;
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (rc.version <= currentV) {
                rc = null;
            }
        }
        return rc;
    }

    private RemoteConfig readRemoteConfig() {
        String respon = HttpInfoRetriever.invokeRpc(CONFIG_URL, null);
        RemoteConfig rc = null;
        if (respon != null) {
            try {
                // The response must be a JSON object with url, version and totalSize; a missing
                // key or malformed body throws here and yields null.
                JSONObject jo = new JSONObject(respon);
                rc = new RemoteConfig();
                rc.url = jo.getString("url");
                rc.version = jo.getInt("version");
                rc.totalSize = jo.getInt("totalSize");
            } catch (Exception e) {
                rc = null;
            }
        }
        return rc;
    }

    /**
     * Values parsed from the remote config JSON.
     */
    public static class RemoteConfig {
        public String url;
        public int version;
        public int totalSize;
    }

}
