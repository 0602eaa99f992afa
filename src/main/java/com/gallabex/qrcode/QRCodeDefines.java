/*
 * Defines twelve distinct int codes, 0x9801 through 0x9812, naming scanning, encoding and
 * book-search events.
 */
package com.gallabex.qrcode;

public class QRCodeDefines {

	static public final int auto_focus = 0x9801;
	static public final int decode = 0x9802;
	static public final int decode_failed = 0x9803;
	static public final int decode_succeeded = 0x9804;
	static public final int encode_failed = 0x9805;
	static public final int encode_succeeded = 0x9806;
	static public final int launch_product_query = 0x9807;
	static public final int quit = 0x9808;
	static public final int restart_preview = 0x9809;
	/**
	 * Hex 0x9810 follows 0x9809 by seven, skipping 0x980A to 0x980F, so the codes are not
	 * contiguous here.
	 */
	static public final int return_scan_result = 0x9810;
	
	/**
	 * Book-search codes continue the same numbering.
	 */
	static public final int search_book_contents_failed = 0x9811;
	static public final int search_book_contents_succeeded = 0x9812;
	
}
