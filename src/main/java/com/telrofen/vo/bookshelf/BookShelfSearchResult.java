/*
 * Search result holding a class id, title, url, a book count and a list of BookInfo entries, with
 * BookInfo carrying the per-book fields. Callers fill the outer object and append BookInfo items
 * to the list it hands out. mBookCount is a separate int that nothing here derives from or checks
 * against the list size, so the two can differ unless a caller keeps them in step.
 */
package com.telrofen.vo.bookshelf;

import java.util.ArrayList;

public class BookShelfSearchResult {
    private String mClassId = "";
    private String mTitle = "";
    private String mUrl = "";
    private int mBookCount = 0;
    /**
     * Starts as an empty ArrayList. getBookInfoArrayList returns this same instance rather than a
     * copy, so additions made through the getter show up here.
     */
    private ArrayList<BookInfo> mBookInfoArrayList = new ArrayList<BookInfo>();

    public String getClassId() {
        return mClassId;
    }

    public void setClassId(String classId) {
        this.mClassId = classId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public int getBookCount() {
        return mBookCount;
    }

    public void setBookCount(int bookCount) {
        this.mBookCount = bookCount;
    }

    public ArrayList<BookInfo> getBookInfoArrayList() {
        return mBookInfoArrayList;
    }

    /**
     * Replaces the list reference outright; mBookCount is left as it was.
     */
    public void setBookInfoArrayList(ArrayList<BookInfo> bookInfoArrayList) {
        this.mBookInfoArrayList = bookInfoArrayList;
    }

    /**
     * Static nested, so a BookInfo can be created without an outer BookShelfSearchResult instance.
     */
    public static class BookInfo {
        private String mISBN = "";
        private String mTitle = "";
        private String mAuthor = "";
        private String mMarcNo = "";
        private String mPublisher = "";
        private String mPubDate = "";
        private String mSsh = "";
        /**
         * BookInfo has its own mClassId, independent of the outer mClassId; nothing here copies
         * one to the other.
         */
        private String mClassId = "";
        private String mCoverPath = "";
        /**
         * mScore is a float starting at 0.0f, so an unscored book and one scored zero look the
         * same.
         */
        private float mScore = 0.0f;
        private boolean bPdfExisted = false; // true代表本地文件夹指定的书籍pdf存在, false代表不存在

        public boolean isPdfExisted() {
            return bPdfExisted;
        }

        public void setPdfExisted(boolean bPdfExisted) {
            this.bPdfExisted = bPdfExisted;
        }

        public float getScore() {
            return mScore;
        }

        public void setScore(float score) {
            this.mScore = score;
        }

        public String getCoverPath() {
            return mCoverPath;
        }

        public void setCoverPath(String coverPath) {
            this.mCoverPath = coverPath;
        }

        public String getISBN() {
            return mISBN;
        }

        public void setISBN(String ISBN) {
            this.mISBN = ISBN;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public String getAuthor() {
            return mAuthor;
        }

        public void setAuthor(String author) {
            this.mAuthor = author;
        }

        public String getMarcNo() {
            return mMarcNo;
        }

        public void setMarcNo(String marcNo) {
            this.mMarcNo = marcNo;
        }

        public String getPublisher() {
            return mPublisher;
        }

        public void setPublisher(String publisher) {
            this.mPublisher = publisher;
        }

        public String getPubDate() {
            return mPubDate;
        }

        public void setPubDate(String pubDate) {
            this.mPubDate = pubDate;
        }

        public String getSsh() {
            return mSsh;
        }

        public void setSsh(String ssh) {
            this.mSsh = ssh;
        }

        public String getClassId() {
            return mClassId;
        }

        public void setClassId(String classId) {
            this.mClassId = classId;
        }
    }
}
