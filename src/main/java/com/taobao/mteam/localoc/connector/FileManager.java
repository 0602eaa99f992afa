/*
 * Closes a possibly null Closeable, printing rather than propagating any close failure.
 */
package com.taobao.mteam.localoc.connector;

import java.io.Closeable;

public class FileManager {
    /**
     * Null input is a no-op, which lets callers pass streams that were never opened.
     */
    public static void closeFd(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
