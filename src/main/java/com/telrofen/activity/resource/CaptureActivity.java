/*
 * Scans a barcode from the camera preview and returns its text to the caller. The camera opens in
 * onResume and is released in onPause, and preview starts once both the camera and the surface
 * exist, whichever comes second. Frames are requested one at a time: zxing decodes each frame, the
 * outcome goes through mHandler, a failure requests the next frame and a success ends the activity
 * with RESULT_OK.
 */
package com.telrofen.activity.resource;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gallabex.qrcode.BaseQRActivity;
import com.gallabex.qrcode.QRCodeDefines;
import com.gallabex.qrcode.view.ViewfinderView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.telrofen.R;

import java.io.IOException;

/**
 * 二维码/条形码扫描：打开相机预览，逐帧用 zxing 解码，解出的文字放在 "DataStoreId_Key" 中返回给调用者
 */
public class CaptureActivity extends BaseQRActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private ViewfinderView mViewfinderView = null;
	private SurfaceHolder mSurfaceHolder = null;
	private boolean bHasSurface = false;// 预览界面已创建，相机才能开始预览
	private Camera mCamera = null;
	private MultiFormatReader mMultiFormatReader = new MultiFormatReader();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QRCodeDefines.decode_succeeded:
				handleDecode((Result) msg.obj, null);
				break;
			case QRCodeDefines.decode_failed:
				requestPreviewFrame();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_capture);

		mViewfinderView = (ViewfinderView) findViewById(R.id.activity_resource_capture_viewfinderview);
		mSurfaceHolder = ((SurfaceView) findViewById(R.id.activity_resource_capture_surfaceview)).getHolder();
		mSurfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A RuntimeException from Camera.open closes the screen, so the caller gets no result.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
			finish();
			return;
		}
		// If the surface already exists, preview starts here; otherwise surfaceCreated starts it
		// once the surface appears.
		if (bHasSurface) {
			startPreview();
		}
		// Asks for a single frame; further frames are requested only after a decode_failed
		// message.
		requestPreviewFrame();
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			// The callback is cleared before release so no frame is delivered for a released
			// camera; setting mCamera to null keeps requestPreviewFrame and surfaceCreated from
			// using it.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void requestPreviewFrame() {
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * 预览帧为 NV21：前 width*height 字节即亮度平面
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole frame (left 0, top 0, full width and height), and false means
		// no horizontal flip; a 640x480 preview reads its 307200 luminance bytes from the start of
		// data.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		Message message = new Message();
		try {
			message.obj = mMultiFormatReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			message.what = QRCodeDefines.decode_succeeded;
		} catch (ReaderException e) {
			message.what = QRCodeDefines.decode_failed;
		} finally {
			// reset clears the reader's state between frames, whether the decode succeeded or not.
			mMultiFormatReader.reset();
		}
		// Each frame yields exactly one message, so each failure leads to exactly one new frame
		// request.
		mHandler.sendMessage(message);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		bHasSurface = true;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that a later onResume does not start preview on a destroyed surface.
		bHasSurface = false;
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return mViewfinderView;
	}

	@Override
	public void drawViewfinder() {
		mViewfinderView.invalidate();
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		Intent intent = new Intent();
		// Only the decoded text is returned; the handler passes null for the barcode bitmap.
		intent.putExtra("DataStoreId_Key", rawResult.getText());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

}
