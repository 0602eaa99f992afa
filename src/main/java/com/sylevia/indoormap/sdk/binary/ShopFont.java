/*
 * A mutable value holder for four int settings and one OffsetPoint anchor, with value-based equals
 * and hashCode. Both methods read all five fields, so a ShopFont that is changed through a setter
 * while it is a HashMap key or HashSet member can no longer be found there. A ShopInfo that holds
 * it is affected the same way, because its hash includes this one.
 */
package com.sylevia.indoormap.sdk.binary;

public class ShopFont {
	private int mShopFontRadius;
	private int mShopFontHeight;
	private int mShopFontWidth;
	private int mShopFontAngle;
	private OffsetPoint mShopFontAnchor = null;

	
	
	public ShopFont() {
		
	}
	
	/**
	 * The anchor reference is stored as given, with no copy made here, and null is accepted. The
	 * no-argument constructor leaves every int at 0 and the anchor null.
	 */
	public ShopFont(int mShopFontRadius, int mShopFontHeight, 
			int mShopFontWidth, int mShopFontAngle,
			OffsetPoint mShopFontAnchor) {
		this.mShopFontRadius = mShopFontRadius;
		this.mShopFontHeight = mShopFontHeight;
		this.mShopFontWidth = mShopFontWidth;
		this.mShopFontAngle = mShopFontAngle;
		this.mShopFontAnchor = mShopFontAnchor;
	}

	public int getShopFontRadius() {
		return mShopFontRadius;
	}

	public void setShopFontRadius(int mShopFontRadius) {
		this.mShopFontRadius = mShopFontRadius;
	}

	public int getShopFontHeight() {
		return mShopFontHeight;
	}

	public void setShopFontHeight(int mShopFontHeight) {
		this.mShopFontHeight = mShopFontHeight;
	}

	public int getShopFontWidth() {
		return mShopFontWidth;
	}

	public void setShopFontWidth(int mShopFontWidth) {
		this.mShopFontWidth = mShopFontWidth;
	}

	public int getShopFontAngle() {
		return mShopFontAngle;
	}
	public void setShopFontAngle(int mShopFontAngle) {
		this.mShopFontAngle = mShopFontAngle;
	}
	public OffsetPoint getShopFontAnchor() {
		return mShopFontAnchor;
	}
	public void setShopFontAnchor(OffsetPoint mShopFontAnchor) {
		this.mShopFontAnchor = mShopFontAnchor;
	}

	@Override
	public String toString() {
		return "ShopFont [mShopFontRadius=" + mShopFontRadius
				+ ", mShopFontHeight=" + mShopFontHeight + ", mShopFontWidth="
				+ mShopFontWidth + ", mShopFontAngle=" + mShopFontAngle
				+ ", mShopFontAnchor=" + mShopFontAnchor + "]";
	}

	@Override
	public int hashCode() {
		// With a null anchor and all ints 0, the hash is 31, then 961, 29791, 923521, and finally
		// 28629151. Setting the width to 1 gives 28629152.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((mShopFontAnchor == null) ? 0 : mShopFontAnchor.hashCode());
		result = prime * result + mShopFontAngle;
		result = prime * result + mShopFontHeight;
		result = prime * result + mShopFontRadius;
		result = prime * result + mShopFontWidth;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass rather than using instanceof means an instance of a subclass is never
		// equal to a plain ShopFont.
		if (getClass() != obj.getClass())
			return false;
		ShopFont other = (ShopFont) obj;
		// Two null anchors count as equal. A null anchor never equals a non-null one.
		if (mShopFontAnchor == null) {
			if (other.mShopFontAnchor != null)
				return false;
		} else if (!mShopFontAnchor.equals(other.mShopFontAnchor))
			return false;
		if (mShopFontAngle != other.mShopFontAngle)
			return false;
		if (mShopFontHeight != other.mShopFontHeight)
			return false;
		if (mShopFontRadius != other.mShopFontRadius)
			return false;
		if (mShopFontWidth != other.mShopFontWidth)
			return false;
		return true;
	}
}
