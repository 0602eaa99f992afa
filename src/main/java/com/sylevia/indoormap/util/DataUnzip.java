/*
 * Extracts a zip archive, given either as a file path or as an open stream, into a destination
 * folder, writing each file entry through one reused 4096-byte buffer. Both methods follow the
 * same loop, skip any entry whose resolved path falls outside the destination, and return false on
 * IOException; files written before the failure stay on disk.
 */
package com.sylevia.indoormap.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataUnzip {

	public static boolean unZip(String unZipfileName, String mDestPath) {
		FileOutputStream fileOut = null;
		ZipInputStream zipIn = null;
		ZipEntry zipEntry = null;
		File file = null;
		int readedBytes = 0;
		byte buf[] = new byte[4096];

		// The trailing slash makes entry names join as children, so "/data/x" plus "a.txt" becomes
		// "/data/x/a.txt".
		if (!mDestPath.endsWith("/")) {
			mDestPath = mDestPath + "/";
		}

		try {
			zipIn = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(unZipfileName)));

			while ((zipEntry = zipIn.getNextEntry()) != null) {
				file = new File(mDestPath + zipEntry.getName());
				// 跳过解压到目标目录之外的条目
				if (!file.getCanonicalPath().startsWith(new File(mDestPath).getCanonicalPath() + File.separator)) {
					zipIn.closeEntry();
					continue;
				}
				if (zipEntry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parent folders are created here because an archive may list a file before
					// its directory entry, or have none.
					File parent = file.getParentFile();
					if (!parent.exists()) {
						parent.mkdirs();
					}
					fileOut = new FileOutputStream(file);
					// read returns -1 at the end of the current entry, which ends the copy for
					// that file.
					while ((readedBytes = zipIn.read(buf)) > 0) {
						fileOut.write(buf, 0, readedBytes);
					}
					fileOut.close();
				}
				zipIn.closeEntry();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (null != fileOut) {
				try {
					fileOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (null != zipIn) {
				try {
					zipIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The caller keeps ownership of inputStream: this method closes the last output file but does
	 * not close the zip stream or the stream it wraps.
	 */
	public static boolean unZip(InputStream inputStream, String mDestPath) {
		ZipInputStream zipIn = null;
		ZipEntry zipEntry = null;
		File file = null;
		int readedBytes = 0;
		byte buf[] = new byte[4096];
		FileOutputStream fileOut = null;

		if (!mDestPath.endsWith("/")) {
			mDestPath = mDestPath + "/";
		}

		try {
			zipIn = new ZipInputStream(new BufferedInputStream(inputStream));

			while ((zipEntry = zipIn.getNextEntry()) != null) {
				file = new File(mDestPath + zipEntry.getName());
				// 跳过解压到目标目录之外的条目
				if (!file.getCanonicalPath().startsWith(new File(mDestPath).getCanonicalPath() + File.separator)) {
					zipIn.closeEntry();
					continue;
				}
				if (zipEntry.isDirectory()) {
					file.mkdirs();
				} else {
					File parent = file.getParentFile();
					if (!parent.exists()) {
						parent.mkdirs();
					}
					fileOut = new FileOutputStream(file);
					while ((readedBytes = zipIn.read(buf)) > 0) {
						fileOut.write(buf, 0, readedBytes);
					}
					fileOut.close();
				}
				zipIn.closeEntry();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (null != fileOut) {
				try {
					fileOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
