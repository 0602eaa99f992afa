package com.sylevia.indoormap.util;

import com.sylevia.indoormap.model.IndoorBuilding;
import com.sylevia.indoormap.sdk.binary.Building;
import com.sylevia.indoormap.sdk.binary.IndoorParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The map data files. bin.bat holds the downloaded body (a 0 code byte, then the building data);
 * the engine's building file keeps the same bytes.
 */
public class JniTools {

	/**
	 * The lock around the map and search engines and their data files.
	 */
	public static Object obj = new Object();

	/**
	 * Turns bin into the engine's building file minidb.
	 */
	public static boolean FileDataConvert(String bin, String minidb) {
		synchronized (obj) {
			try (InputStream in = new FileInputStream(bin);
					FileOutputStream out = new FileOutputStream(minidb)) {
				byte[] buff = new byte[4096];
				int n;
				while ((n = in.read(buff)) != -1) {
					out.write(buff, 0, n);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Reads the engine's building file; null when it is missing or cannot be parsed.
	 */
	public static IndoorBuilding getIndoorBuilding(String minidb) {
		try {
			Building b = readBuilding(minidb);
			return new IndoorBuilding(b.getBuildingInfo().getPId(), b.getBuildingInfo().getNameCn(),
					b.getBuildingInfo().getNameEn(), minidb, b.getHeader().getVersion());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Parses the building data of a building file (its bytes after the code byte).
	 */
	public static Building readBuilding(String minidb) throws Exception {
		File f = new File(minidb);
		byte[] data = new byte[(int) f.length()];
		InputStream in = new FileInputStream(f);
		int off = 0, n;
		try {
			while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
				off += n;
			}
		} finally {
			in.close();
		}
		return IndoorParser.parseData(Arrays.copyOfRange(data, 1, data.length));
	}
}
