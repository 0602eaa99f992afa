/*
 * Base for the loaders that deliver the local data file, holding the version reader and storage
 * path they share.
 */
package com.taobao.mteam.localoc.loader;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class DataLoader {

    abstract public void load(Context context, LoadCompleteListener listener);

    public static interface LoadCompleteListener {
        void onLoadComplete(String localFilePath);
    }

    /**
     * Skips an 8-byte header and reads the next four bytes as a little-endian int, so bytes 02 01
     * 00 00 give 258. Returns -1 if the stream throws.
     */
    protected int getDataVersion(InputStream inputStream) {
        try {
            inputStream.skip(8L);
            int version = 0;
            for (int i = 0; i < 4; i++) {
                int next = inputStream.read();
                version |= (next << i * 8);
            }
            return version;
        } catch (IOException e) {
            return -1;
        }
    }

    public static String getLocalStorageFilePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        // Falls back to internal storage when external app storage is unavailable.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        String absolutePath = dir.getAbsolutePath();
        return absolutePath + "/localdatafile";
    }
}
