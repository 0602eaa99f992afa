/*
 * Appends signature strings, each wrapped in a string element on its own line, to relay_data.xml
 * in the app's external files directory. init must run first to open the shared stream. Until
 * then, and after destroy or any write error, writes do nothing. destroy closes the stream, so a
 * later init opens the file again in append mode.
 */
package com.taobao.mteam.blebase;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

public class RelayDataStore {
    private static final String FILE_NAME = "relay_data.xml";
    private FileOutputStream mFos;

    /**
     * Opens the file once. An existing file is appended to, and only a new file gets the XML
     * skeleton. Any failure leaves mFos null, so later writes are skipped.
     */
    public synchronized void init(Context context) {
        if (mFos == null) {
            String path = getFilePath(context);
            File file = new File(path);
            try {
                if (!file.exists()) {
                    mFos = new FileOutputStream(file);
                    mFos.write("<xml>\n<a>\n</a>\n</xml>\n".getBytes());
                    mFos.flush();
                } else {
                    mFos = new FileOutputStream(file, true);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * mFos is cleared only after close succeeds; a failed close leaves it set.
     */
    public synchronized void destroy() {
        if (mFos != null) {
            try {
                mFos.close();
                mFos = null;
            } catch (Exception e) {

            }
        }
    }

    public void writeSignature(String sig) {
        String writeSig = "<string>" + sig + "</string>\n";
        try {
            if (mFos != null) {
                mFos.write(writeSig.getBytes());
                mFos.flush();
            }
        } catch (Exception e) {
        }
    }

    private String getFilePath(Context context) {
        File file = context.getExternalFilesDir(null);
        String path = file.getAbsolutePath();
        return path + File.separator + FILE_NAME;
    }
}
