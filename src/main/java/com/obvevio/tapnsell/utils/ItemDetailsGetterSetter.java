/*
 * Carries one item between screens as a Parcelable with six public fields. writeToParcel and the
 * private Parcel constructor must handle the fields in the same order, and CREATOR is what the
 * platform uses to rebuild the object on the receiving side.
 */
package com.obvevio.tapnsell.utils;

import android.os.Parcel;
import android.os.Parcelable;

/** The tapped item, handed between screens (login, make offer) in the "values" extra. */
public class ItemDetailsGetterSetter implements Parcelable {

	public String strItemName;
	public String strItemImage;
	public String strItemShortUrl;
	public String strItemHasLike;
	/**
	 * The item's position in the caller's list, carried so the caller can find the same row again.
	 */
	public int PosForFav;
	public String strItemId;

	public ItemDetailsGetterSetter(String name, String image, String shortUrl, String hasLike, int position, String itemId) {
		strItemName = name;
		strItemImage = image;
		strItemShortUrl = shortUrl;
		strItemHasLike = hasLike;
		PosForFav = position;
		strItemId = itemId;
	}

	/**
	 * Reads four strings, an int and a string, in exactly the order writeToParcel wrote them;
	 * adding a field means changing both places, or every later value is read from the wrong slot.
	 */
	private ItemDetailsGetterSetter(Parcel in) {
		strItemName = in.readString();
		strItemImage = in.readString();
		strItemShortUrl = in.readString();
		strItemHasLike = in.readString();
		PosForFav = in.readInt();
		strItemId = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(strItemName);
		dest.writeString(strItemImage);
		dest.writeString(strItemShortUrl);
		dest.writeString(strItemHasLike);
		dest.writeInt(PosForFav);
		dest.writeString(strItemId);
	}

	/**
	 * Parcel finds this public static field by reflection; renaming it or making it non-public
	 * stops the object from being unparcelled.
	 */
	public static final Parcelable.Creator<ItemDetailsGetterSetter> CREATOR = new Parcelable.Creator<ItemDetailsGetterSetter>() {
		@Override
		public ItemDetailsGetterSetter createFromParcel(Parcel in) {
			return new ItemDetailsGetterSetter(in);
		}

		@Override
		public ItemDetailsGetterSetter[] newArray(int size) {
			return new ItemDetailsGetterSetter[size];
		}
	};
}
