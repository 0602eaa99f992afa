package com.taobao.mteam.ibeacon;

/**
 * One iBeacon advert: proximity UUID, major, minor, the calibrated tx power at 1 m and the
 * measured rssi.
 */
public class IBeacon {
	protected String proximityUuid;
	protected int major;
	protected int minor;
	protected int txPower;
	protected int rssi;

	/**
	 * Parses the Apple manufacturer data (company 0x004C, type 0x02, length 0x15) of a scan
	 * record: 16 bytes of UUID, major and minor big-endian, then the signed tx power. Returns
	 * null for a record that is no iBeacon advert.
	 */
	public static IBeacon fromScanData(byte[] scanData, int rssi) {
		for (int i = 0; scanData != null && i + 25 <= scanData.length; i++) {
			if ((scanData[i] & 0xff) == 0x4c && scanData[i + 1] == 0 && scanData[i + 2] == 2 && scanData[i + 3] == 0x15) {
				StringBuilder hex = new StringBuilder();
				for (int j = i + 4; j < i + 20; j++) {
					hex.append(String.format("%02x", scanData[j] & 0xff));
				}
				IBeacon iBeacon = new IBeacon();
				iBeacon.proximityUuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16)
						+ "-" + hex.substring(16, 20) + "-" + hex.substring(20, 32);
				iBeacon.major = ((scanData[i + 20] & 0xff) << 8) | (scanData[i + 21] & 0xff);
				iBeacon.minor = ((scanData[i + 22] & 0xff) << 8) | (scanData[i + 23] & 0xff);
				iBeacon.txPower = scanData[i + 24];
				iBeacon.rssi = rssi;
				return iBeacon;
			}
		}
		return null;
	}

	public String getProximityUuid() {
		return proximityUuid;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	/**
	 * Estimated distance in metres from the rssi and the tx power; -1 when there is no rssi.
	 */
	public double getAccuracy() {
		if (rssi == 0) {
			return -1.0;
		}
		double ratio = rssi * 1.0 / txPower;
		if (ratio < 1.0) {
			return Math.pow(ratio, 10);
		}
		return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
	}
}
