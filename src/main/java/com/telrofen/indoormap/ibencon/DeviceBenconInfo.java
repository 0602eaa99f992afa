package com.telrofen.indoormap.ibencon;

/**
 * A beacon seen by the device: its serial number and distance.
 */
public class DeviceBenconInfo {
	private String sn;
	private int distance;

	public DeviceBenconInfo(String sn, int distance) {
		this.sn = sn;
		this.distance = distance;
	}

	public String getSn() {
		return sn;
	}

	public int getDistance() {
		return distance;
	}
}
