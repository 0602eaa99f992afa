/*
 * An Activity implementing IQRActivity with empty bodies: both getters return null and both
 * callbacks do nothing.
 */
package com.gallabex.qrcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.gallabex.qrcode.view.ViewfinderView;

public class BaseQRActivity extends Activity implements IQRActivity {

	@Override
	public ViewfinderView getViewfinderView() {
		return null;
	}

	@Override
	public void drawViewfinder() {
		
	}

	@Override
	public void handleDecode(Result obj, Bitmap barcode) {
		
	}

	@Override
	public Handler getHandler() {
		return null;
	}

}
