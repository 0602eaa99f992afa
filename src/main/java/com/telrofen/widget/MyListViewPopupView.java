/*
 * Shows the caller's strings in a title-less dialog whose whole content is one ListView, backed by
 * an ArrayAdapter with the platform's one-line row layout; a row click closes the dialog, then
 * passes the row index and the matching string to the listener, if one was given.
 */
package com.telrofen.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A dialog listing the given strings; a tap on one calls the listener and dismisses it.
 */
public class MyListViewPopupView extends Dialog {

    public interface OnDlgItemOnClickListener {
        void onDlgItemOnClick(int position, String item);
    }

    public MyListViewPopupView(Context context, final List<String> list, final OnDlgItemOnClickListener listener) {
        super(context);
        // Must come before setContentView below, because Android refuses window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    // The adapter shows this same list, so the click position indexes it directly.
                    listener.onDlgItemOnClick(position, list.get(position));
                }
            }
        });
        setContentView(listView);
    }
}
