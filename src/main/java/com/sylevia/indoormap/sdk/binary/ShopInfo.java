/*
 * A mutable record of one shop's attributes: four text identifiers, three byte codes, two type
 * strings, a point count and an optional ShopFont. Every field is set either by the full
 * constructor or one setter at a time, and no value is checked. equals and hashCode compare all
 * eleven fields, including the nested ShopFont, so changing this object or its ShopFont while it
 * is a hash key breaks lookup.
 */
package com.sylevia.indoormap.sdk.binary;

public class ShopInfo {
	/**
	 * These public widths are for other code. Nothing in this class reads them or enforces them,
	 * so every string setter accepts text of any length, or null.
	 */
	public static final int FEATURE_TYPE_LENGTH = 8;
	public static final int NAME_LENGTH = 64;
	public static final int PID_LENGTH = 12;
	public static final int CPID_LENGTH = 24;
	public static final int LOGO_LENGTH = 12;
	public static final int FEATURE_AMAP_TYPE_LENGTH = 8;

	private String mName = null;
	private String mPId = null;
	private String mCpId = null;
	private String mLogo = null;
	private byte mZIndex;          //图层层级
	private byte mPoiType;         //点类型
	private byte mRegionType;
	private String mFeatureType = null;
	private String mFeatureAmapType = null;
	private int mGeoPointsNum;
	/**
	 * Null is allowed here. equals, hashCode and toString all handle it, and toString prints the
	 * literal text null.
	 */
	private ShopFont mShopFont = null;
	
	


	public ShopInfo() {
		
	}
	
	/**
	 * The three byte parameters need explicit casts when callers pass int values, for example
	 * (byte) 2. An out-of-range int cast this way wraps, so 200 becomes -56.
	 */
	public ShopInfo(String mName, String mPId, String mCpId, String mLogo,
			byte mZIndex, byte mPoiType, byte mRegionType,
			String mFeatureType, String mFeatureAmapType, int mGeoPointsNum, 
			ShopFont mShopFont) {
		this.mName = mName;
		this.mPId = mPId;
		this.mCpId = mCpId;
		this.mLogo = mLogo;
		this.mZIndex = mZIndex;
		this.mPoiType = mPoiType;
		this.mRegionType = mRegionType;
		this.mFeatureType = mFeatureType;
		this.mFeatureAmapType = mFeatureAmapType;
		this.mGeoPointsNum = mGeoPointsNum;
		this.mShopFont = mShopFont;
	}
	
	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getPId() {
		return mPId;
	}

	public void setPId(String mPId) {
		this.mPId = mPId;
	}

	public String getCpId() {
		return mCpId;
	}

	public void setCpId(String mCpId) {
		this.mCpId = mCpId;
	}

	public String getLogo() {
		return mLogo;
	}

	public void setLogo(String mLogo) {
		this.mLogo = mLogo;
	}

	public byte getZIndex() {
		return mZIndex;
	}

	public void setZIndex(byte mZIndex) {
		this.mZIndex = mZIndex;
	}

	public byte getPoiType() {
		return mPoiType;
	}

	public void setPoiType(byte mPoiType) {
		this.mPoiType = mPoiType;
	}

	public byte getRegionType() {
		return mRegionType;
	}

	public void setRegionType(byte mRegionType) {
		this.mRegionType = mRegionType;
	}

	public String getFeatureType() {
		return mFeatureType;
	}

	public void setFeatureType(String mFeatureType) {
		this.mFeatureType = mFeatureType;
	}

	public String getFeatureAmapType() {
		return mFeatureAmapType;
	}

	public void setFeatureAmapType(String mFeatureAmapType) {
		this.mFeatureAmapType = mFeatureAmapType;
	}

	public int getGeoPointsNum() {
		return mGeoPointsNum;
	}

	public void setGeoPointsNum(int mGeoPointsNum) {
		this.mGeoPointsNum = mGeoPointsNum;
	}

	public ShopFont getShopFont() {
		return mShopFont;
	}

	public void setShopFont(ShopFont mShopFont) {
		this.mShopFont = mShopFont;
	}



	@Override
	public String toString() {
		return "ShopInfo [mName=" + mName + ", mPId=" + mPId + ", mCpId="
				+ mCpId + ", mLogo=" + mLogo + ", mZIndex=" + mZIndex
				+ ", mPoiType=" + mPoiType + ", mRegionType=" + mRegionType
				+ ", mFeatureType=" + mFeatureType + ", mFeatureAmapType="
				+ mFeatureAmapType + ", mGeoPointsNum=" + mGeoPointsNum
				+ ", mShopFont=" + mShopFont + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Fields are combined in alphabetical order, not declaration order, and the running int
		// product overflows and wraps silently. Reordering these lines changes the values
		// produced, so any stored hashes would no longer match.
		int result = 1;
		result = prime * result + ((mCpId == null) ? 0 : mCpId.hashCode());
		result = prime
				* result
				+ ((mFeatureAmapType == null) ? 0 : mFeatureAmapType.hashCode());
		result = prime * result
				+ ((mFeatureType == null) ? 0 : mFeatureType.hashCode());
		result = prime * result + mGeoPointsNum;
		result = prime * result + ((mLogo == null) ? 0 : mLogo.hashCode());
		result = prime * result + ((mName == null) ? 0 : mName.hashCode());
		result = prime * result + ((mPId == null) ? 0 : mPId.hashCode());
		// A byte is sign-extended when added, so a stored value of (byte) 0x80 adds -128, not 128.
		result = prime * result + mPoiType;
		result = prime * result + mRegionType;
		// The nested ShopFont's own field-based hash is folded in here. Changing any ShopFont
		// field therefore also changes this ShopInfo's hash.
		result = prime * result
				+ ((mShopFont == null) ? 0: mShopFont.hashCode());
		result = prime * result + mZIndex;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because getClass is compared rather than instanceof, a subclass instance is never equal
		// to a plain ShopInfo, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		ShopInfo other = (ShopInfo) obj;
		// String fields are compared with String.equals, which is case-sensitive. A null field
		// matches only another null.
		if (mCpId == null) {
			if (other.mCpId != null)
				return false;
		} else if (!mCpId.equals(other.mCpId))
			return false;
		if (mFeatureAmapType == null) {
			if (other.mFeatureAmapType != null)
				return false;
		} else if (!mFeatureAmapType.equals(other.mFeatureAmapType))
			return false;
		if (mFeatureType == null) {
			if (other.mFeatureType != null)
				return false;
		} else if (!mFeatureType.equals(other.mFeatureType))
			return false;
		if (mGeoPointsNum != other.mGeoPointsNum)
			return false;
		if (mLogo == null) {
			if (other.mLogo != null)
				return false;
		} else if (!mLogo.equals(other.mLogo))
			return false;
		if (mName == null) {
			if (other.mName != null)
				return false;
		} else if (!mName.equals(other.mName))
			return false;
		if (mPId == null) {
			if (other.mPId != null)
				return false;
		} else if (!mPId.equals(other.mPId))
			return false;
		// The three byte codes are compared as signed values. The check returns at the first field
		// that differs, so later fields are not examined.
		if (mPoiType != other.mPoiType)
			return false;
		if (mRegionType != other.mRegionType)
			return false;
		// The nested ShopFont is compared field by field through its own equals, not by reference.
		if (mShopFont == null) {
			if (other.mShopFont != null)
				return false;
		} else if (!mShopFont.equals(other.mShopFont))
			return false;
		if (mZIndex != other.mZIndex)
			return false;
		return true;
	}
	
	
}
