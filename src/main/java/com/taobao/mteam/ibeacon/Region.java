package com.taobao.mteam.ibeacon;

/**
 * A set of iBeacons named by uniqueId: a null proximityUuid, major or minor matches any value.
 * Regions are equal when their uniqueIds are.
 */
public class Region {
	protected String uniqueId;
	protected String proximityUuid;
	protected Integer major;
	protected Integer minor;

	public Region(String uniqueId, String proximityUuid, Integer major, Integer minor) {
		this.uniqueId = uniqueId;
		this.proximityUuid = proximityUuid;
		this.major = major;
		this.minor = minor;
	}

	public String getProximityUuid() {
		return proximityUuid;
	}

	public boolean matchesIBeacon(IBeacon iBeacon) {
		return (proximityUuid == null || proximityUuid.equalsIgnoreCase(iBeacon.getProximityUuid()))
				&& (major == null || major == iBeacon.getMajor())
				&& (minor == null || minor == iBeacon.getMinor());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Region && uniqueId.equals(((Region) o).uniqueId);
	}

	@Override
	public int hashCode() {
		return uniqueId.hashCode();
	}
}
