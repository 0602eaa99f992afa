package com.sylevia.indoormap.sdk.binary.v2;

import com.sylevia.indoormap.sdk.binary.OffsetPoint;

/**
 * Plain holder for one point model. Without equals or hashCode, instances compare by identity. The
 * length constants are not enforced by the setters.
 */
public class PointModel {

	public static final int POINT_CPID_LENGTH = 24;
	public static final int POINT_INFO_LENGTH = 128;
	
	private String mCpId = null;
	private String mInfo = null;
	private byte mModelIndex;
	private byte mToFloor;
	/**
	 * Null after the no-argument constructor until set, so getPoint can return null.
	 */
	private OffsetPoint mPoint = null;

	public PointModel() {
		
	}
	

	/**
	 * The OffsetPoint reference is stored as passed, not copied.
	 */
	public PointModel(String mCpId, String mInfo, byte mModelIndex,
			byte mToFloor, OffsetPoint point) {
		super();
		this.mCpId = mCpId;
		this.mInfo = mInfo;
		this.mModelIndex = mModelIndex;
		this.mToFloor = mToFloor;
		this.mPoint = point;
	}


	/**
	 * @return the cpId
	 */
	public String getCpId() {
		return mCpId;
	}

	/**
	 * @param cpId the cpId to set
	 */
	public void setCpId(String cpId) {
		this.mCpId = cpId;
	}

	/**
	 * @return the info
	 */
	public String getInfo() {
		return mInfo;
	}

	/**
	 * @param info the info to set
	 */
	public void setInfo(String info) {
		this.mInfo = info;
	}

	/**
	 * @return the modelIndex
	 */
	public byte getModelIndex() {
		return mModelIndex;
	}

	/**
	 * @param modelIndex the modelIndex to set
	 */
	public void setModelIndex(byte modelIndex) {
		this.mModelIndex = modelIndex;
	}

	/**
	 * @return the toFloor
	 */
	public byte getToFloor() {
		return mToFloor;
	}

	/**
	 * @param toFloor the toFloor to set
	 */
	public void setToFloor(byte toFloor) {
		this.mToFloor = toFloor;
	}

	/**
	 * @return the point
	 */
	public OffsetPoint getPoint() {
		return mPoint;
	}

	/**
	 * @param point the point to set
	 */
	public void setPoint(OffsetPoint point) {
		this.mPoint = point;
	}

}
