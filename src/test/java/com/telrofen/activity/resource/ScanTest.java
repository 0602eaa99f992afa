/*
 * Tests the barcode scanner by feeding its camera synthesized preview frames, and checks what the
 * resource tab and the search screen do with a scanned code. scan() follows the scanner request a
 * screen started, shows the camera a blank frame and then a frame with a real code, and returns
 * the scanner's result intent. Tests then hand that intent back with receiveResult, or skip the
 * scanner and pass a prepared result with the text under "DataStoreId_Key". QR payloads come from
 * qrOf, a Base64 form of a stub-server URL, so the app loads the named resource from that server.
 * Outcomes are checked through started intents and the selection object the app stores in
 * DataStoreOpt.
 */
package com.telrofen.activity.resource;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.util.Base64;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.telrofen.R;
import com.telrofen.activity.HomeActivity;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.resource.EBookSearchResult;
import com.gallabex.cmnobject.bll.DataStoreOpt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scanner fed camera frames, and what the resource tab and the search screen do with a code. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends ResourceTestBase {

	/**
	 * One NV21 preview frame of the camera's preview size showing the code (black on white). The
	 * reader misses a few QR codes drawn this way (the text holds the server's port), so the code
	 * is drawn with the first of its eight masks whose frame the reader finds.
	 */
	private static byte[] frame(Camera camera, String text, BarcodeFormat format) throws Exception {
		// side leaves a 20-pixel margin on each side of the shorter edge, e.g. 440 for a 640x480
		// preview.
		Camera.Size size = camera.getParameters().getPreviewSize();
		int side = Math.min(size.width, size.height) - 40;
		// NV21 holds a full-size Y plane followed by interleaved V and U at quarter resolution,
		// hence width*height*3/2 bytes, e.g. 460800 for 640x480.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// Masks 0 to 7 are tried in turn and the loop stops at the first frame the reader decodes;
		// if none decodes, the mask-7 frame is returned.
		for (int mask = 0; mask < 8; mask++) {
			// A QR code is drawn square at side by side; other formats span the width minus 40
			// pixels at the same height.
			BitMatrix code = new MultiFormatWriter().encode(text, format, format == BarcodeFormat.QR_CODE ? side : size.width - 40, side,
					Collections.singletonMap(EncodeHintType.QR_MASK_PATTERN, mask));
			// 128 is the neutral chroma value, so the bytes after the Y plane carry no colour;
			// every Y byte is overwritten below.
			java.util.Arrays.fill(nv21, (byte) 128);
			// Centres the matrix in the frame, e.g. a 440-wide code in a 640-wide frame starts at
			// x=100.
			int left = (size.width - code.getWidth()) / 2;
			int top = (size.height - code.getHeight()) / 2;
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++) {
					int cx = x - left;
					int cy = y - top;
					// Pixels outside the matrix stay white, giving the code the light border a
					// reader needs.
					boolean black = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
					nv21[y * size.width + x] = (byte) (black ? 0 : 255);
				}
			}
			try {
				// Decodes the whole, unreversed frame; any ReaderException (not found, checksum or
				// format) moves on to the next mask.
				new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
						new PlanarYUVLuminanceSource(nv21, size.width, size.height, 0, 0, size.width, size.height, false))));
				break;
			} catch (ReaderException e) {
				// drawn with the next mask
			}
		}
		return nv21;
	}

	/** Runs the scanner the screen started, shows the camera one frame and returns the scanner's answer. */
	private static Intent scan(Activity from, String text, BarcodeFormat format) throws Exception {
		// Peeking leaves the request queued, because follow() takes it to start the scanner.
		Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
		CaptureActivity capture = (CaptureActivity) follow(from);
		// The scanner's camera is private, so it is read by reflection to reach its shadow.
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		// a blank frame decodes to nothing and the scanner keeps looking
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		// Idling runs whatever the preview callback posted to the main thread before the scanner's
		// state is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(!capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(camera, text, format));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After the decodable frame the scanner finishes with RESULT_OK, and its result intent is
		// what the calling screen would receive.
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		return shadowOf(capture).getResultIntent();
	}

	private String qrOf(String id) throws Exception {
		String url = server.apiUrl() + "?action=get_qr_res&id=" + id;
		// The QR text is the Base64 of the URL's GB2312 bytes; NO_WRAP keeps a trailing newline
		// out of the code.
		return Base64.encodeToString(url.getBytes("GB2312"), Base64.NO_WRAP);
	}

	@Test
	public void resourceTabScansAQrCodeAndOpensTheEBookItNames() throws Exception {
		// The scan entry is checked as visible under this school before it is clicked.
		TelroFenDefines.School_Key = TelroFenDefines.School_Nju;
		HomeActivity host = start(HomeActivity.class, new Intent());
		View scan = host.findViewById(R.id.fragement_resource_linearlayout_scan);
		assertEquals(View.VISIBLE, scan.getVisibility());
		scan.performClick();
		// The request is read before scan() pops it, because receiveResult needs it to route the
		// answer back to the host.
		Intent request = shadowOf(host).peekNextStartedActivityForResult().intent;
		Intent result = scan(host, qrOf("E3"), BarcodeFormat.QR_CODE);
		shadowOf(host).receiveResult(request, Activity.RESULT_OK, result);
		// The e-book is looked up over HTTP after the result arrives, so its detail start is
		// awaited.
		waitFor("the e-book opened", () -> shadowOf(host).peekNextStartedActivity() != null);
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals("BookDetail_EBook", detail.getStringExtra("BookDetail_Key"));
		assertEquals("人工智能导论", ((EBookSearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_Book")).getTitle());
	}

	@Test
	public void searchScreenScansAnIsbnBarcodeAndListsTheBook() throws Exception {
		SearchActivity search = start(SearchActivity.class, new Intent().putExtra(TelroFenDefines.Book_Key, TelroFenDefines.Book_Tushu));
		search.findViewById(R.id.activity_resource_search_btn_scan).performClick();
		Intent request = shadowOf(search).peekNextStartedActivityForResult().intent;
		Intent result = scan(search, "9787111407010", BarcodeFormat.EAN_13);
		// The scanner returns the decoded digits under "DataStoreId_Key".
		assertEquals("9787111407010", result.getStringExtra("DataStoreId_Key"));
		shadowOf(search).receiveResult(request, Activity.RESULT_OK, result);
		// An ISBN result starts the book list at once, with the search type stored as 3 and the
		// digits as keyword.
		assertEquals(BookListActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		HashMap<?, ?> param = (HashMap<?, ?>) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchParam_Book");
		assertEquals(3, param.get("type"));
		assertEquals("9787111407010", param.get("param"));
	}

	@Test
	public void backingOutOfTheScannerDoesNothing() {
		SearchActivity search = start(SearchActivity.class, new Intent().putExtra(TelroFenDefines.Book_Key, TelroFenDefines.Book_Tushu));
		search.findViewById(R.id.activity_resource_search_btn_scan).performClick();
		// Popping the scanner request here means the null below can only be a start caused by the
		// cancelled result.
		Intent request = shadowOf(search).getNextStartedActivity();
		shadowOf(search).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void searchScreenOpensTheEBookOfAQrCodeForDownload() throws Exception {
		// The reader is logged in before the search screen starts, and the later download runs
		// with that session.
		logIn();
		final SearchActivity search = start(SearchActivity.class, new Intent().putExtra(TelroFenDefines.Book_Key, TelroFenDefines.Book_Tushu));
		search.findViewById(R.id.activity_resource_search_btn_scan).performClick();
		// The scanner is skipped: its request is popped and a prepared result holding the QR text
		// is handed back directly.
		Intent request = shadowOf(search).getNextStartedActivity();
		shadowOf(search).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("DataStoreId_Key", qrOf("E4")));
		waitFor("the e-book page opened", () -> shadowOf(search).peekNextStartedActivity() != null);
		assertEquals("BookDetail_QRCode", shadowOf(search).peekNextStartedActivity().getStringExtra("BookDetail_Key"));
		BookDetailActivity detail = (BookDetailActivity) follow(search);
		assertEquals("数据结构", ((android.widget.TextView) detail.findViewById(R.id.activity_resource_bookdetail_textview_name)).getText().toString());
		final android.widget.Button read = (android.widget.Button) detail.findViewById(R.id.activity_resource_bookdetail_btn_booksubscribe);
		// Removing a cached copy makes the first click download the file instead of finding it.
		new java.io.File(TelroFenDefines.Const_Cache_Dir + "eres_E4.pdf").delete();
		read.performClick();
		// The button's text changes once the download finishes; the second click then opens the
		// file with an ACTION_VIEW intent through the application context.
		waitFor("downloaded", () -> "打开电子书".equals(read.getText().toString()));
		read.performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(detail.getApplication()).getNextStartedActivity().getAction());
	}

	@Test
	public void resourceTabFindsTheBookOfAScannedIsbn() {
		TelroFenDefines.School_Key = TelroFenDefines.School_Nju;
		final HomeActivity host = start(HomeActivity.class, new Intent());
		host.findViewById(R.id.fragement_resource_linearlayout_scan).performClick();
		Intent request = shadowOf(host).getNextStartedActivity();
		// A scanned ISBN on the resource tab is looked up and opened as a search result; the shown
		// title comes from the stub data.
		shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("DataStoreId_Key", "9787111544937"));
		waitFor("the book opened", () -> shadowOf(host).peekNextStartedActivity() != null);
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals("BookDetail_BookSearch", detail.getStringExtra("BookDetail_Key"));
		assertEquals("深入理解计算机系统", ((com.telrofen.vo.resource.BookSearchResult) DataStoreOpt.getInstance().getDataStore("DataStoreId_SearchSelect_Book")).getTitle());
	}
}
