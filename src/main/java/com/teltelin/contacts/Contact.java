package com.teltelin.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltelin.Buddy;
import com.teltelin.OnlineStatus;
import com.teltelin.UserId;
import com.teltelin.comm.message.UserDetails;

/**
 * A picked contact handed between screens: who it is, how to reach it, and the buddy it came
 * from (info). The details stay in the process; the rest travels in the parcel.
 */
public final class Contact implements Parcelable {

	public UserId userId;
	public String name;
	public transient UserDetails details;
	public String address;
	public OnlineStatus status;
	public Buddy info;

	public Contact() {
	}

	private Contact(Parcel in) {
		userId = (UserId) in.readSerializable();
		name = in.readString();
		address = in.readString();
		int statusIndex = in.readInt();
		status = statusIndex < 0 ? null : OnlineStatus.values()[statusIndex];
		info = (Buddy) in.readSerializable();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeSerializable(userId);
		out.writeString(name);
		out.writeString(address);
		out.writeInt(status == null ? -1 : status.ordinal());
		out.writeSerializable(info);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Contact> CREATOR = new Creator<Contact>() {
		@Override
		public Contact createFromParcel(Parcel in) {
			return new Contact(in);
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};
}
