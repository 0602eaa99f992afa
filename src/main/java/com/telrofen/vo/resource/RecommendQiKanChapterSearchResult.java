/*
 * Holds one recommended journal-chapter record as a mutable bean of string fields with plain
 * getters and setters.
 */
package com.telrofen.vo.resource;

public class RecommendQiKanChapterSearchResult {

  /**
   * Unlike the other result classes here, none of these fields has an initialiser, so each getter
   * returns null until its setter has been called.
   */
  private String mFilename;
  private String mFileTtt;


    /**
     * The accessors for this field are getJigou and setJigou, with a lower-case g, unlike getJiGou
     * in QiKanChapterDetailSearchResult.
     */
    private String mJigou;
    private String mQiKanName;
    /**
     * mId and mSystemId are separate fields with separate setters; nothing here derives one from
     * the other.
     */
    private String mId;
    private String mSystemId;
    private String mKeyWords;
    private String mQi;
    private String mContents;
    private String mBh;
    private String mUrl;
    private String mTitle;
    /**
     * This field lacks the m prefix the others use; getAuthor and setAuthor are its only
     * accessors.
     */
    private String author;
    private String mPubdate;

    /**
     * The only constructor takes no arguments and sets nothing, so all values must arrive through
     * the setters.
     */
    public RecommendQiKanChapterSearchResult() {
    }

    public String getFilename() {
        return mFilename;
    }

    public void setFilename(String filename) {
        mFilename = filename;
    }

    public String getFileTtt() {
        return mFileTtt;
    }

    public void setFileTtt(String fileTtt) {
        mFileTtt = fileTtt;
    }

    public String getQiKanName() {
        return mQiKanName;
    }

    public void setQiKanName(String qiKanName) {
        mQiKanName = qiKanName;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getSystemId() {
        return mSystemId;
    }

    public void setSystemId(String systemId) {
        mSystemId = systemId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getJigou() {
        return mJigou;
    }

    public void setJigou(String jigou) {
        mJigou = jigou;
    }

    public String getKeyWords() {
        return mKeyWords;
    }

    public void setKeyWords(String keyWords) {
        mKeyWords = keyWords;
    }

    public String getQi() {
        return mQi;
    }

    public void setQi(String qi) {
        mQi = qi;
    }

    public String getContents() {
        return mContents;
    }

    public void setContents(String contents) {
        mContents = contents;
    }

    public String getBh() {
        return mBh;
    }

    public void setBh(String bh) {
        this.mBh = bh;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getPubdate() {
        return mPubdate;
    }

    public void setPubdate(String pubdate) {
        mPubdate = pubdate;
    }
}
