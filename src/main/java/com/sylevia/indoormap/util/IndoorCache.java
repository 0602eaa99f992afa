/*
 * Keeps converted building data in folders under the public cache folder, one per building, data
 * version and SDK_VERSION, named poiid_version_SDK_VERSION. saveBuilding prunes older folders for
 * the same building, writes the raw bytes to bin.bat, turns them into building.a with
 * FileDataConvert and loads that through getIndoorBuilding. loadBuilding and getLatestCache pick
 * the folder whose name sorts last for a building. Most methods are static synchronized, so they
 * lock the class object and do not interleave, and the static block creates the cache folder when
 * the class is first initialized.
 */
package com.sylevia.indoormap.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.sylevia.indoormap.model.IndoorBuilding;
import com.sylevia.indoormap.sdk.binary.Building;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class IndoorCache extends JniTools {

	public static boolean isRequestBrandIcon = true;
	/**
	 * Part of every folder name, so changing it makes keepLatestCache delete older folders on the
	 * next save.
	 */
	public final static int SDK_VERSION = 150601;

	static {
		// 创建公共的缓存目录
		AsFolders.createDirs(AsFolders.getPublicCacheFolder());
	}

	private static int errorCode = 0;

	/**
	 * @return 公共的缓存目录
	 */
	public synchronized static String getCacheRoot() {
		return AsFolders.getPublicCacheFolder();
	}

	/**
	 * 保存室内2dbin 到缓存目录
	 * 
	 * @param poiid
	 * poiid路径
	 * @param building
	 * 室内2dbin
	 * @return IndoorBuilding
	 * 室内建筑物
	 */
	public synchronized static IndoorBuilding saveBuilding(final String poiid, Building building) {
		IndoorBuilding indoorBuilding = null;
		// 删除旧版本
		keepLatestCache(poiid, building);

		String dirpath = AsFolders.getPublicCacheFolder() + File.separator
				+ poiid + "_" + building.getHeader().getVersion() + "_"+ SDK_VERSION;
		
		AsFolders.createDirs(dirpath);
		try {
			String binPath = dirpath + "/bin.bat";
			String minidbPath = dirpath + "/building.a";
			// The building is told its building.a path before the conversion writes that file.
			building.setMinidbPath(minidbPath);
			File binFile = new File(binPath);
			// Deleting first matters because opening a RandomAccessFile in "rw" mode does not
			// truncate an existing file, so a shorter new write could leave old bytes at the end.
			if (binFile.exists()) {
				// 如果存在就删除
				binFile.delete();
			}
			RandomAccessFile binRFile = new RandomAccessFile(binPath, "rw");
			try {
				FileOutputStream binROut = new FileOutputStream(binRFile.getFD());
				BufferedOutputStream bos = new BufferedOutputStream(binROut,
						8 * 4096);
				// The file is a single 0x00 byte followed by the building bytes.
				bos.write(new byte[] { 0x00 });
				bos.write(building.getByteArray());
				// Closing the buffered stream flushes it; the finally block still closes the
				// RandomAccessFile if a write throws.
				bos.close();
			} finally {
				binRFile.close();
			}
			if (new File(binPath).exists()) {
				// 转换
				boolean isSucess = FileDataConvert(binPath, minidbPath);
				// 加载
				if (isSucess) {
					// Returns null when conversion fails or any step throws.
					indoorBuilding = getIndoorBuilding(minidbPath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return indoorBuilding;
	}

	public static int getErrorCode() {
		return errorCode;
	}

	 
	/**
	 * 从缓存中加载室内建筑物
	 * @param poiId
	 * poiId
	 * @return IndoorBuilding
	 */
	public synchronized static IndoorBuilding loadBuilding(String poiId) {
		IndoorBuilding indoorBuilding = null;
		String dataPath = getLatestCache(poiId);
		File buildingMdb = new File(dataPath + "/building.a");
		// Accepts building.a only when it is a regular file of more than 512 bytes; otherwise the
		// result is null.
		if (buildingMdb.isFile() && buildingMdb.length() > 512) {
			indoorBuilding = getIndoorBuilding(buildingMdb.getAbsolutePath());
		}
		return indoorBuilding;
	}

	/**
	 * 保留最新版本的缓存 清理低版本的缓存 清理不同引擎版本的缓存
	 * 
	 * @param buildingid
	 */
	private synchronized static void keepLatestCache(final String buildingid,
			final Building building) {
		// Deletes every entry whose name starts with buildingid and "_", except the one for the current
		// data version and SDK_VERSION.
		try {
			File cacheFile = new File(AsFolders.getPublicCacheFolder());
			String[] fs = cacheFile.list(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					// The "_" after the id keeps another building id that merely starts with it,
					// such as "B10", from being matched for "B1".
					return filename.startsWith(buildingid + "_")
							&& !filename.endsWith("_"+ building.getHeader().getVersion() + "_"+ SDK_VERSION);
				}
			});
			if (fs != null) { // 可能不存在
				for (int i = 0; i < fs.length; i++) {
					File fsPath = new File(cacheFile.getAbsolutePath()
							+ File.separator + fs[i]);
					AsFolders.clearDir(fsPath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清理该建筑物的所有缓存
	 * 
	 * @param buildingid
	 * @return boolean
	 */
	public synchronized static boolean clearBuildingCache(String buildingid) {
		boolean isSucess = false;
		try {
			if (!TextUtils.isEmpty(buildingid)) {
				File cacheFile = new File(AsFolders.getPublicCacheFolder());
				final String poiid = buildingid;
				String[] fs = cacheFile.list(new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						return filename.startsWith(poiid + "_");
					}
				});
				if (fs != null) { // 可能不存在
					for (int i = 0; i < fs.length; i++) {
						File fsPath = new File(cacheFile.getAbsolutePath()
								+ File.separator + fs[i]);
						AsFolders.clearDir(fsPath);
					}
				}
				// True whenever the id is non-empty and nothing threw, even if no folder matched.
				isSucess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSucess;
	}
	
	/**
	 * 获取最新的缓存目录
	 * @param poiid
	 * @return String
	 * 缓存目录
	 */
	public synchronized static String getLatestCache(final String poiid) {
		String res = null;
		try {
			String root = getCacheRoot();
			File cacheFile = new File(root);
			String[] fs = cacheFile.list(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					return filename.startsWith(poiid + "_");
				}
			});
			if (fs.length > 0) {
				// Names sort as strings, so of "B1_3_150601" and "B1_4_150601" the second is
				// chosen; returns null when nothing matches.
				Arrays.sort(fs, 0, fs.length);
				res = root + File.separator + fs[fs.length - 1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * 清理离线搜索缓存，保留最新离线数据的搜索缓存
	 * @param buildingid
	 * buildingid
	 * @param clientVersion
	 * 客户端版本号
	 */
	public synchronized static void clearSearchCache(final String buildingid,
			final String clientVersion) {
		try {
			String buildingSearchCachePath = getLatestCache(buildingid);
			if (buildingSearchCachePath == null) {
				return;
			}
			File cacheFile = new File(buildingSearchCachePath);
			String[] fs = cacheFile.list(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					return filename.startsWith("search");

				}
			});
			if (fs == null)
				return;
			else {
				for (int i = 0; i < fs.length; i++) {
					// Inside the latest folder for the building, deletes entries starting with
					// "search" whose names do not end in clientVersion, so with "7", "search_6"
					// goes and "search_7" stays.
					if (!fs[i].endsWith(clientVersion)) {
						try {
							File file = new File(buildingSearchCachePath
									+ File.separator + fs[i]);
							file.delete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取brand icon的cache
	 * 
	 * @param iconName
	 *            iconName
	 * @return 图标的bitmap
	 */
	public static Bitmap getBrandIconFromCache(String iconName) {
		Bitmap bitmap = null;
		String brandSdcardDir = AsFolders.getPublicBrandIconFolder();
		// Creates the brand icon folder as a side effect; the result is null when "<iconName>.png"
		// is missing or cannot be decoded.
		AsFolders.createDirs(brandSdcardDir); // 创建文件夹
		String brandPath = brandSdcardDir + File.separator + iconName + ".png";
		File localBrandFile = new File(brandPath);
		if (localBrandFile.exists()) {
			//本地已有该icon
			bitmap = BitmapFactory.decodeFile(brandPath);
		}
		return bitmap;
	}
}
