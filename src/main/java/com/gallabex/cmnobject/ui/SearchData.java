package com.gallabex.cmnobject.ui;

/**
 * SearchView calls it with the input text after every change.
 */
public interface SearchData {
    void searchData(String data);
}
