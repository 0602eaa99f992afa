/*
 * Supplies rows to an AdapterView from an in-memory list of ImageHListItem objects, each row
 * showing a picture plus optional name and description text. getView picks the image from an
 * existing file path, then a positive resource id, then the default bitmap, and hides text views
 * according to the type string fixed at construction. A tapped row posts a message with what=1 to
 * the shared Handler, carrying this adapter in obj and the item in the bundle. The add and remove
 * methods change the list without notifying observers, so callers must call notifyDataSetChanged
 * themselves.
 */
package com.gallabex.cmnobject.bll.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.cmnobject.R;
import com.gallabex.cmnobject.vo.ImageHListItem;

import java.io.File;
import java.util.ArrayList;

public class ImageHListAdapter extends BaseAdapter {
	private Context mContext = null;
	private Handler mHandler = null;
	private int mTextSize = 0;
	private int mTextColor = 0;
	/**
	 * Compared with equals against the three Type_ constants in getView; any other value leaves
	 * both text views as the layout defines them.
	 */
	private String mType = "";
	private Bitmap mDefaultBitMap = null;
	private boolean isSquare;
	private ArrayList<ImageHListItem> mArrayList = null;
	public static final String Type_Image = "Type_Image";
	public static final String Type_ImageWithName = "Type_ImageWithName";
	public static final String Type_ImageWithDescribe = "Type_ImageWithDescribe";
	
	public ImageHListAdapter(Context context, Handler handler, String Type, Bitmap defaultBitmap) {
		mArrayList = new ArrayList<ImageHListItem>();
		
		mContext = context;
		mHandler = handler;
		mType = Type;
		mDefaultBitMap = defaultBitmap;
	}

	/**
	 * Same as the four-argument constructor, except isSquare selects the square row layout; the
	 * other constructor leaves it false.
	 */
	public ImageHListAdapter(Context context, Handler handler, String Type, Bitmap defaultBitmap, boolean isSquare) {
		mArrayList = new ArrayList<ImageHListItem>();
		
		mContext = context;
		mHandler = handler;
		mType = Type;
		this.isSquare = isSquare;
		mDefaultBitMap = defaultBitmap;
	}

	public void updateContext(Context context) {
		mContext = context;
	}

	/**
	 * Click listeners read mHandler when tapped, so rows already bound also post to the new
	 * handler.
	 */
	public void updateHandler(Handler handler) {
		mHandler = handler;
	}
	
	public void updateTextStyle(int textSize, int textColor) {
		mTextSize = textSize;
		mTextColor = textColor;
	}

	public void addItem(ImageHListItem item) {
		mArrayList.add(item);
	}
	
	public void addItemArrayList(ArrayList<ImageHListItem> itemList) {
		for (int i = 0; i<itemList.size(); i++) {
			mArrayList.add(itemList.get(i));
		}
	}

	public void removeAll() {
		mArrayList.clear();
	}
	
	@Override
	public int getCount() {
		int nRet = 0;
		
		nRet = mArrayList.size();
		
		return nRet;
	}

	@Override
	public Object getItem(int position) {
		Object objRet = null;
		
		objRet = mArrayList.get(position);
		
		return objRet;
	}

	@Override
	public long getItemId(int position) {
		long viewTypeRet = position;
		
		return viewTypeRet;
	}

	private static class ViewHolder {
        TextView nameTextView;
        TextView describeTextView;
        ImageView imageView;
	}

	private void updateList() {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		TextView nameTextView = null;
		TextView describeTextView = null;
		ImageView imageView = null;
		
		final ImageHListItem listItem = this.mArrayList.get(position);
		// Both row layouts are searched with the same three view ids, and the holder stored as the
		// tag lets recycled views skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			if (isSquare)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_square_image, null);
			else
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_h_image, null);
			nameTextView = (TextView)convertView.findViewById(R.id.listadapter_h_image_textview_name);
			describeTextView = (TextView)convertView.findViewById(R.id.listadapter_h_image_textview_describe);
			imageView = (ImageView)convertView.findViewById(R.id.listadapter_h_image_imageview);
			
			holder.nameTextView = nameTextView;
			holder.describeTextView = describeTextView;
			holder.imageView = imageView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// A new listener is set on every bind because a recycled view must send the item now at
		// this position, not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.obj = ImageHListAdapter.this;
				msg.what = 1;
				Bundle bundle = new Bundle();
				// Receivers read the item back under this exact key.
				bundle.putSerializable("com.tutor.objecttran.ser", listItem);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		
		if (null != listItem ) {
			holder.nameTextView.setText(listItem.getName());
			holder.describeTextView.setText(listItem.getDescribe());
			// getImagePath must not return null. The file is decoded on the calling thread at full
			// size on every bind, and a path to a missing file falls back to the default bitmap.
			if (!listItem.getImagePath().isEmpty()) {
				File fileImage = new File(listItem.getImagePath());
				if (fileImage.exists())
					holder.imageView.setImageBitmap(BitmapFactory.decodeFile(listItem.getImagePath()));
				else
					holder.imageView.setImageBitmap(mDefaultBitMap);
			}
			else {
				// Reached only with an empty path; zero or a negative id means no resource.
				if (listItem.getImageResId() > 0)
					holder.imageView.setImageResource(listItem.getImageResId());
				else
					holder.imageView.setImageBitmap(mDefaultBitMap);
			}
			
			// Only GONE and VISIBLE are set here; since mType never changes after construction,
			// every recycled row gets the same visibility.
			if (mType.equals(Type_Image)) {
				holder.nameTextView.setVisibility(View.GONE);
				holder.describeTextView.setVisibility(View.GONE);
			} else if (mType.equals(Type_ImageWithName)) {
				holder.describeTextView.setVisibility(View.GONE);
			} else if (mType.equals(Type_ImageWithDescribe)) {
				holder.describeTextView.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}
}
