/* Stand-in for the Sensoro beacon SDK's beacon record (a device's broadcast), Parcelable as the app puts it in an Intent. */
package com.sensoro.beacon.kit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds one reading, fixed at construction. getMajor and getMinor box the ints, and CREATOR reads
 * the fields in the order writeToParcel writes them, so the two must change together.
 */
public class Beacon implements Parcelable {
	private final String serialNumber;
	private final String proximityUUID;
	private final int major;
	private final int minor;
	private final int rssi;
	private final double accuracy;

	public Beacon(String serialNumber, String proximityUUID, int major, int minor, int rssi, double accuracy) {
		this.serialNumber = serialNumber;
		this.proximityUUID = proximityUUID;
		this.major = major;
		this.minor = minor;
		this.rssi = rssi;
		this.accuracy = accuracy;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getProximityUUID() {
		return proximityUUID;
	}

	public Integer getMajor() {
		return major;
	}

	public Integer getMinor() {
		return minor;
	}

	public int getRssi() {
		return rssi;
	}

	/** Distance to the beacon in metres. */
	public double getAccuracy() {
		return accuracy;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serialNumber);
		dest.writeString(proximityUUID);
		dest.writeInt(major);
		dest.writeInt(minor);
		dest.writeInt(rssi);
		dest.writeDouble(accuracy);
	}

	public static final Creator<Beacon> CREATOR = new Creator<Beacon>() {
		@Override
		public Beacon createFromParcel(Parcel in) {
			return new Beacon(in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readDouble());
		}

		@Override
		public Beacon[] newArray(int size) {
			return new Beacon[size];
		}
	};
}
