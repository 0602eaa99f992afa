/*
 * Keeps a local copy of the data file bundled in the app's assets, and replaces it when the
 * bundled copy carries a higher version. It then reports the resulting path to the listener. load
 * compares the two versions through the shared getDataVersion, and copyFileFromAsset writes the
 * asset to the path given by getLocalStorageFilePath.
 */
package com.taobao.mteam.localoc.loader;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetDataLoader extends DataLoader {

    @Override
    public void load(Context context, LoadCompleteListener listener) {
        // With a null context the listener is never called.
        if (context != null) {
            String localFilePath = getLocalStorageFilePath(context);
            File localFile = new File(localFilePath);
            // -1 means there is no usable local copy, so any asset version of 0 or more wins.
            // Example: local 3 and asset 4 copies the asset, while local 4 and asset 4 keeps the
            // local file.
            int currentV = -1;
            if (localFile.exists()) {
                try {
                    currentV = getDataVersion(new FileInputStream(localFile));
                } catch (FileNotFoundException e) {
                }
            }

            InputStream assetFile = null;
            try {
                assetFile = context.getAssets().open("localdatafile");
                int assetFileV = getDataVersion(assetFile);
                if (currentV < assetFileV) {
                    listener.onLoadComplete(copyFileFromAsset(context));
                } else {
                    listener.onLoadComplete(localFilePath);
                }
            } catch (Exception e) {
                // Any failure opening or reading the asset falls back to a copy attempt, whose
                // result may be null.
                listener.onLoadComplete(copyFileFromAsset(context));
            }
        }
    }

    private String copyFileFromAsset(Context context) {
        final String localFilePath = getLocalStorageFilePath(context);
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open("localdatafile");
            File mFile = new File(localFilePath);
            os = new FileOutputStream(mFile);

            byte[] buffer = new byte[1024];
            int length;
            // Copies in chunks of up to 1024 bytes; read returns -1 at the end of the stream,
            // which ends the loop.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // If the output file was already opened, the partial file is deleted and null is
            // returned below. If the failure came before that, an older copy can remain and its
            // path is returned.
            if (os != null) {
                new File(localFilePath).delete();
            }
            if (!new File(localFilePath).exists()) {
                return null;
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
        }
        return localFilePath;
    }
}
