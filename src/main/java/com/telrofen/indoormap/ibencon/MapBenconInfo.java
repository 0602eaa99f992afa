/*
 * Parcelable record of a map beacon: serial, name, url, coordinates and floor. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them: sn, name, url, lat,
 * lon, floor. Changing one order without the other scrambles values on the receiving side.
 * BeaconOpt matches scanned serials against getSn and sends instances in broadcasts.
 */
package com.telrofen.indoormap.ibencon;

import android.os.Parcel;
import android.os.Parcelable;

public class MapBenconInfo implements Parcelable {
	public static final Parcelable.Creator<MapBenconInfo> CREATOR = new Parcelable.Creator<MapBenconInfo>() {
		public MapBenconInfo[] newArray(int size) {
			return new MapBenconInfo[size];
		}

		@Override
		public MapBenconInfo createFromParcel(Parcel source) {
			return new MapBenconInfo(source);
		}
	};

	private String sn = "";
	private double lat;
	private double lon;
	private int floor;
	private String name = "";
	private String url = "";

	public MapBenconInfo() {

	}

	public MapBenconInfo(Parcel in) {
		sn = in.readString();
		name = in.readString();
		url = in.readString();
		lat = in.readDouble();
		lon = in.readDouble();
		floor = in.readInt();
	}

	/**
	 * Floor stays 0, since this constructor takes no floor argument.
	 */
	public MapBenconInfo(String sn, String name, String url, double lat,
			double lon) {
		setName(name);
		setUrl(url);
		setSn(sn);
		setLatlon(lat, lon);
	}

	public String getSn() {
		return sn;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double mLat) {
		lat = mLat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double mLon) {
		lon = mLon;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	private void setLatlon(double lat, double lon) {
		setLat(lat);
		setLon(lon);
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		// 0 declares that no file descriptors are carried in the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(sn);
		out.writeString(name);
		out.writeString(url);
		out.writeDouble(lat);
		out.writeDouble(lon);
		out.writeInt(floor);
	}

}
