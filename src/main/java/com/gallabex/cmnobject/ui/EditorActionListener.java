package com.gallabex.cmnobject.ui;

/**
 * SearchView calls it with the input text when the keyboard's search action is pressed.
 */
public interface EditorActionListener {
    void onEditorAction(String text);
}
