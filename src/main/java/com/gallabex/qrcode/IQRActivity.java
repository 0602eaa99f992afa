/*
 * Declares four methods: a viewfinder getter, a redraw hook, a decode callback taking a Result and
 * bitmap, and a Handler getter.
 */
package com.gallabex.qrcode;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.gallabex.qrcode.view.ViewfinderView;

public interface IQRActivity {	    
    ViewfinderView getViewfinderView();

    void drawViewfinder();

    void handleDecode(Result rawResult, Bitmap barcode);

    Handler getHandler();

}
