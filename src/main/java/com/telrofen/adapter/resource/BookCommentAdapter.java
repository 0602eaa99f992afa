/*
 * Backs a list view with review rows held in an in-memory list that only grows. addItemArrayList
 * appends a page of reviews, and getView fills a recycled or freshly inflated row from the entry
 * at its position, reading the avatar from disk on each call. Nothing here calls
 * notifyDataSetChanged, so the caller must call it after appending.
 */
package com.telrofen.adapter.resource;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrofen.R;
import com.telrofen.vo.resource.BookCommentInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for the review rows of the book detail: reviewer name, review text and the reviewer's
 * avatar once its file (coverPath) has been downloaded.
 */
public class BookCommentAdapter extends BaseAdapter {
    private Context mContext = null;
    private Handler mHandler = null;
    private ArrayList<BookCommentInfo> mArrayList = new ArrayList<BookCommentInfo>();

    public BookCommentAdapter(Context context, Handler handler) {
        super();
        mContext = context;
        mHandler = handler;
    }

    /**
     * Appends after the entries already held, so passing the same list twice shows its reviews
     * twice.
     */
    public void addItemArrayList(ArrayList<BookCommentInfo> arrayList) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_resource_bookcomment, null);
        }
        BookCommentInfo bookCommentInfo = mArrayList.get(index);
        ((TextView) convertView.findViewById(R.id.listadapter_resource_bookcomment_textview_name)).setText(bookCommentInfo.getUsername());
        ((TextView) convertView.findViewById(R.id.listadapter_resource_bookcomment_textview_comment)).setText(bookCommentInfo.getComment());
        ImageView iconImageView = (ImageView) convertView.findViewById(R.id.listadapter_resource_bookcomment_imageview);
        // The avatar is decoded from the file on every call. When the file is absent or is a
        // directory, the image is cleared so a recycled row does not keep the previous reviewer's
        // avatar.
        File file = new File(bookCommentInfo.getCoverPath());
        if (file.exists() && file.isFile()) {
            iconImageView.setImageBitmap(BitmapFactory.decodeFile(bookCommentInfo.getCoverPath()));
        } else {
            iconImageView.setImageBitmap(null);
        }
        return convertView;
    }

}
