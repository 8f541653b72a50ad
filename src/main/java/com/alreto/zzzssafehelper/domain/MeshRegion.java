/*
 * A mesh region with an id, a name and comma-separated owner user ids, passable in Intents as
 * either Parcelable or Serializable. writeToParcel and CREATOR must keep the same order (id, name,
 * userIds), or values are read into the wrong fields.
 */
package com.alreto.zzzssafehelper.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 网格区域
 */
public class MeshRegion implements Parcelable, Serializable {
	/**
	 * Fields start as empty strings, but an instance read from a Parcel keeps whatever readString
	 * returns.
	 */
	public String id = "", name = "";
	public String userIds = "";// 区域负责人ID，逗号分隔

	public MeshRegion() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(userIds);
	}

	public static final Creator<MeshRegion> CREATOR = new Creator<MeshRegion>() {
		@Override
		public MeshRegion createFromParcel(Parcel in) {
			MeshRegion region = new MeshRegion();
			region.id = in.readString();
			region.name = in.readString();
			region.userIds = in.readString();
			return region;
		}

		@Override
		public MeshRegion[] newArray(int size) {
			return new MeshRegion[size];
		}
	};
}
