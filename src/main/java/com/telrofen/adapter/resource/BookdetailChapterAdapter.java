/*
 * Backs the chapter list view from an in-memory list that addItemArrayList appends to, with
 * refreshes left to the caller. getView reuses or inflates a row and sets its name and its left
 * indent from the chapter's level.
 */
package com.telrofen.adapter.resource;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrofen.R;
import com.telrofen.vo.resource.BookChapterInfo;

import java.util.ArrayList;

/**
 * Adapter for the catalogue rows of the book detail: one chapter name per row, indented by its
 * level.
 */
public class BookdetailChapterAdapter extends BaseAdapter {
    private Context mContext = null;
    private Handler mHandler = null;
    private ArrayList<BookChapterInfo> mArrayList = new ArrayList<BookChapterInfo>();

    public BookdetailChapterAdapter(Context context, Handler handler) {
        super();
        mContext = context;
        mHandler = handler;
    }

    public void addItemArrayList(ArrayList<BookChapterInfo> arrayList) {
        mArrayList.addAll(arrayList);
    }

    public int getCount() {
        return mArrayList.size();
    }

    public Object getItem(int position) {
        return mArrayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_resource_bookdetail_chapter, null);
        }
        BookChapterInfo bookChapterInfo = mArrayList.get(index);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.listadapter_resource_bookdetail_chapter_textview_name);
        nameTextView.setText(bookChapterInfo.getName());
        // setPadding works in pixels: level 0 gives no indent and level 2 gives 40 pixels. The
        // padding is set on every call, so a row recycled from a deeper chapter loses its old
        // indent, and the other three sides are reset to 0.
        nameTextView.setPadding(bookChapterInfo.getChapterLevel() * 20, 0, 0, 0);
        return convertView;
    }

}
