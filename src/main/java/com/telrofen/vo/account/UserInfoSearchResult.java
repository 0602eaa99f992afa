/*
 * Plain result record of twenty-eight string fields, each initialised to an empty string and read
 * or replaced through a getter and setter named after the field without its m prefix. Nothing is
 * validated, trimmed or converted, so callers get back exactly what was set, and a field never
 * touched reads as "" rather than null. The class does not implement Serializable, unlike the
 * other account beans here, so it cannot be passed where a Serializable is required.
 */
package com.telrofen.vo.account;

public class UserInfoSearchResult {
	/**
	 * Every field is a String, including ones such as mBirthday, mPostCode and mSxrq, so any date
	 * or number arrives and leaves in whatever text form the producer used.
	 */
	private String mZjh = "";
	private String mName = "";
	/**
	 * mSex and mXb are separate fields with their own accessors; setting one does not change the
	 * other.
	 */
	private String mSex = "";
	private String mDztm = "";
	private String mBirthday = "";
	private String mIdn = "";
	private String mAuType = "";
	private String mRclass = "";
	private String mDegree = "";
	private String mAcademy = "";
	private String mPro = "";
	private String mPt = "";
	private String mJob = "";
	private String mAddr = "";
	private String mPostCode = "";
	private String mTel = "";
	private String mMobile = "";
	private String mIsCk = "";
	private String mMail = "";
	private String mBzr = "";
	private String mSxr = "";
	private String mSxrq = "";
	private String mYj = "";
	private String mSxf = "";
	private String mLjjs = "";
	private String mWzzt = "";
	private String mQkzt = "";
	private String mXb = "";

	public String getZjh() {
		return mZjh;
	}

	/**
	 * Setters assign the argument as given, so passing null replaces the empty-string default with
	 * null and later getters return null.
	 */
	public void setZjh(String zjh) {
		this.mZjh = zjh;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getSex() {
		return mSex;
	}

	public void setSex(String sex) {
		this.mSex = sex;
	}

	public String getDztm() {
		return mDztm;
	}

	public void setDztm(String dztm) {
		this.mDztm = dztm;
	}

	public String getBirthday() {
		return mBirthday;
	}

	public void setBirthday(String birthday) {
		this.mBirthday = birthday;
	}

	public String getIdn() {
		return mIdn;
	}

	public void setIdn(String idn) {
		this.mIdn = idn;
	}

	public String getAuType() {
		return mAuType;
	}

	public void setAuType(String auType) {
		this.mAuType = auType;
	}

	public String getRclass() {
		return mRclass;
	}

	public void setRclass(String rclass) {
		this.mRclass = rclass;
	}

	public String getDegree() {
		return mDegree;
	}

	public void setDegree(String degree) {
		this.mDegree = degree;
	}

	public String getAcademy() {
		return mAcademy;
	}

	public void setAcademy(String academy) {
		this.mAcademy = academy;
	}

	public String getPro() {
		return mPro;
	}

	public void setPro(String pro) {
		this.mPro = pro;
	}

	public String getPt() {
		return mPt;
	}

	public void setPt(String pt) {
		this.mPt = pt;
	}

	public String getJob() {
		return mJob;
	}

	public void setJob(String job) {
		this.mJob = job;
	}

	public String getAddr() {
		return mAddr;
	}

	public void setAddr(String addr) {
		this.mAddr = addr;
	}

	public String getPostCode() {
		return mPostCode;
	}

	public void setPostCode(String postCode) {
		this.mPostCode = postCode;
	}

	public String getTel() {
		return mTel;
	}

	public void setTel(String tel) {
		this.mTel = tel;
	}

	public String getMobile() {
		return mMobile;
	}

	public void setMobile(String mobile) {
		this.mMobile = mobile;
	}

	/**
	 * getIsCk returns a String, not a boolean, so callers must compare its text themselves.
	 */
	public String getIsCk() {
		return mIsCk;
	}

	public void setIsCk(String isCk) {
		this.mIsCk = isCk;
	}

	public String getMail() {
		return mMail;
	}

	public void setMail(String mail) {
		this.mMail = mail;
	}

	public String getBzr() {
		return mBzr;
	}

	public void setBzr(String bzr) {
		this.mBzr = bzr;
	}

	public String getSxr() {
		return mSxr;
	}

	public void setSxr(String sxr) {
		this.mSxr = sxr;
	}

	public String getSxrq() {
		return mSxrq;
	}

	public void setSxrq(String sxrq) {
		this.mSxrq = sxrq;
	}

	public String getYj() {
		return mYj;
	}

	public void setYj(String yj) {
		this.mYj = yj;
	}

	public String getSxf() {
		return mSxf;
	}

	public void setSxf(String sxf) {
		this.mSxf = sxf;
	}

	public String getLjjs() {
		return mLjjs;
	}

	public void setLjjs(String ljjs) {
		this.mLjjs = ljjs;
	}

	public String getWzzt() {
		return mWzzt;
	}

	public void setWzzt(String wzzt) {
		this.mWzzt = wzzt;
	}

	public String getQkzt() {
		return mQkzt;
	}

	public void setQkzt(String qkzt) {
		this.mQkzt = qkzt;
	}

	public String getXb() {
		return mXb;
	}

	public void setXb(String xb) {
		this.mXb = xb;
	}

}
