/*
 * Carries an id and a display name, and writes them to a Parcel and reads them back through
 * CREATOR.
 */
package com.gallabex.cmnobject.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cell of TextHListAdapter: an id and the text shown. Parcelable, as TextHListView reads it.
 */
public class TextHListItem implements Parcelable {
	private String mId;
	private String mName;

	public TextHListItem(String id, String name) {
		mId = id;
		mName = name;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, id then name, must match the read order in createFromParcel, because a
		// Parcel keeps no field names.
		dest.writeString(mId);
		dest.writeString(mName);
	}

	public static final Parcelable.Creator<TextHListItem> CREATOR = new Parcelable.Creator<TextHListItem>() {
		public TextHListItem createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first readString yields the id and
			// the second yields the name.
			return new TextHListItem(in.readString(), in.readString());
		}

		public TextHListItem[] newArray(int size) {
			return new TextHListItem[size];
		}
	};
}
