package com.soldaren.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 关注动态消息
 */
public class MessageData implements Parcelable {
	public String feedtype = "";
	public String date = "";
	public String uid = "";
	public String name = "";
	public String cid = "";
	public String comment = "";
	public String rid = "";
	public String ruid = "";
	public String artist = "";

	public MessageData() {
	}

	public static final Creator<MessageData> CREATOR = new Creator<MessageData>() {
		@Override
		public MessageData createFromParcel(Parcel in) {
			MessageData data = new MessageData();
			data.feedtype = in.readString();
			data.date = in.readString();
			data.uid = in.readString();
			data.name = in.readString();
			data.cid = in.readString();
			data.comment = in.readString();
			data.rid = in.readString();
			data.ruid = in.readString();
			data.artist = in.readString();
			return data;
		}

		@Override
		public MessageData[] newArray(int size) {
			return new MessageData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(feedtype);
		dest.writeString(date);
		dest.writeString(uid);
		dest.writeString(name);
		dest.writeString(cid);
		dest.writeString(comment);
		dest.writeString(rid);
		dest.writeString(ruid);
		dest.writeString(artist);
	}
}
