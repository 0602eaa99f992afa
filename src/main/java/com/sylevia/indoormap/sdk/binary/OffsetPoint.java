package com.sylevia.indoormap.sdk.binary;

/**
 * A point as its offset from the building centre, in millionths of a degree (x east, y north).
 */
public class OffsetPoint {
	private int mX;
	private int mY;

	public OffsetPoint(int x, int y) {
		mX = x;
		mY = y;
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}

	@Override
	public int hashCode() {
		return 31 * mX + mY;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof OffsetPoint && ((OffsetPoint) obj).mX == mX && ((OffsetPoint) obj).mY == mY;
	}

	@Override
	public String toString() {
		return "OffsetPoint [" + mX + "," + mY + "]";
	}
}
