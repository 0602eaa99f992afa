/*
 * Works out where indoor data lives on disk: a writable folder set through setIndoorFolderPath
 * wins, otherwise external storage, or "/mnt/sdcard" if it is not mounted, followed by
 * "/autonavi/indoor3d". The cache folder paths are built from that root, and the remaining helpers
 * create or delete directory trees.
 */
package com.sylevia.indoormap.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class AsFolders {

	private final static String IndoorFolderName = "/autonavi/indoor3d";
	private static String mDataRoot = null;
	private static String mIndoorFolderPath = null;

	public AsFolders() {

	}


	/**
	 * @Return 1 -1： 文件路径为空 -2： 文件目录无写权限
	 */
	public static int setIndoorFolderPath(String path) {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			if (new File(path).canWrite()) {
				mIndoorFolderPath = path;
				return 1;
			}
			return -2;
		}
		return -1;
	}

	public static String getRootFolder() {
		String root = "";
		// With no stored path, the root is recomputed on every call; for example "/storage/x"
		// becomes "/storage/x/autonavi/indoor3d".
		if (TextUtils.isEmpty(mIndoorFolderPath)) {
			root = getSDCardRoot();
			if (root.equals("")) {
				root = "/mnt/sdcard";
			}
			mDataRoot = String.format("%s%s", root, IndoorFolderName);
			root = mDataRoot;
		} else {
			root = mIndoorFolderPath;
		}
		return root;
	}

	public static String getSDCardRoot() {
		String sdCardRoot = "";
		String root = Environment.getExternalStorageState();
		if (root.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			sdCardRoot = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}
		return sdCardRoot;
	}

	public static String getPublicBrandIconFolder() {
		String root = getRootFolder();
		if (root == null) {
			return null;
		} else {
			// With root "/r" this gives "/r/public/cache/brandicon".
			return String.format("%s/public/cache/brandicon", root);
		}
	}

	public static String getPublicCacheFolder() {
		String root = getRootFolder();
		if (root == null) {
			return null;
		} else {
			return String.format("%s/public/cache", root);
		}
	}

	public static String getIndoorCachePath() {
		String root = getRootFolder();
		if (root == null) {
			return null;
		} else {
			// Same folder as getPublicCacheFolder but ending in a slash, for callers that append a
			// file name directly.
			return String.format("%s/public/cache/", root);
		}
	}

	public static void initFolders() {
		String cachedir = null;
		cachedir = getPublicCacheFolder();
		if (cachedir != null) {
			File cacheDirFile = new File(cachedir);
			cacheDirFile.mkdirs();
		}
	}

	/**
	 * Deletes depth first, emptying each subfolder before deleting it, because File.delete does
	 * not remove a directory that still has entries.
	 */
	public static void clearDir(File f) {
		if (f.isDirectory()) {
			File files[] = f.listFiles();
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				} else {
					clearDir(file);
					file.delete();
				}
			}
		}
		f.delete();
	}

	public static void createDirs(String path) {
		try {
			File myFilePath = new File(path);
			if (!myFilePath.exists()) {
				myFilePath.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
