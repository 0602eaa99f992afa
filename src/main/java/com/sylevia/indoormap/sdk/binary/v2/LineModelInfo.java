package com.sylevia.indoormap.sdk.binary.v2;

import com.sylevia.indoormap.sdk.binary.OffsetPoint;

/**
 * Plain holder for one line model. It has no equals or hashCode, so two instances with the same
 * fields are still unequal.
 */
public class LineModelInfo {

	/**
	 * These widths are not checked by the setters. A name or info longer than its constant is
	 * stored as given.
	 */
	public static final int LINE_CPID_LENGTH = 24;
	public static final int LINE_NAME_LENGTH = 2;
	public static final int LINE_INFO_LENGTH = 128;
	
	private String mCpId = null;
	private String mInfo = null;
	private String mName = null;
	private byte mModelIndex;
	private byte mToFloor;
	private int mStyleType;
	/**
	 * Stays null after the no-argument constructor until set, so callers of getCenterPoint must
	 * allow for null.
	 */
	private OffsetPoint mCenterPoint = null;
	/**
	 * Stored exactly as passed. Nothing here ties it to an actual point list or rejects zero or
	 * negative counts.
	 */
	private int mLinePointNum;

	public LineModelInfo() {
		
	}


	public LineModelInfo(String mCpId, String mInfo, String mName,
			byte mModelIndex, byte mToFloor, int mStyleType,
			OffsetPoint mCenterPoint, int mLinePointNum) {
		super();
		this.mCpId = mCpId;
		this.mInfo = mInfo;
		this.mName = mName;
		this.mModelIndex = mModelIndex;
		this.mToFloor = mToFloor;
		this.mStyleType = mStyleType;
		this.mCenterPoint = mCenterPoint;
		this.mLinePointNum = mLinePointNum;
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
	 * @return the name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.mName = name;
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
	 * @return the styleType
	 */
	public int getStyleType() {
		return mStyleType;
	}

	/**
	 * @param styleType the styleType to set
	 */
	public void setStyleType(int styleType) {
		this.mStyleType = styleType;
	}

	/**
	 * @return the centerPoint
	 */
	public OffsetPoint getCenterPoint() {
		return mCenterPoint;
	}

	/**
	 * @param centerPoint the centerPoint to set
	 */
	public void setCenterPoint(OffsetPoint centerPoint) {
		this.mCenterPoint = centerPoint;
	}

	/**
	 * @return the linePointNum
	 */
	public int getLinePointNum() {
		return mLinePointNum;
	}

	/**
	 * @param linePointNum the linePointNum to set
	 */
	public void setLinePointNum(int linePointNum) {
		this.mLinePointNum = linePointNum;
	}

	
	
}
