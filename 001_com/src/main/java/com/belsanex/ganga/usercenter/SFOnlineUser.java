/*
 * Holds a signed-in user's id, access token and nickname, and lets the holder be passed between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor must write
 * and read the three strings in the same order, because a Parcel stores values by position and not
 * by name.
 */
package com.belsanex.ganga.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

public class SFOnlineUser implements Parcelable {
	private String mUserId, mAccessToken, mNickName;

	public SFOnlineUser(String userId, String token, String nickName) {
		this.mUserId = userId;
		this.mAccessToken = token;
		this.mNickName = nickName;
	}

	/**
	 * Used only by CREATOR to rebuild an instance. It reads user id, then token, then nickname,
	 * which matches the order writeToParcel writes them.
	 */
	private SFOnlineUser(Parcel in) {
		mUserId = in.readString();
		mAccessToken = in.readString();
		mNickName = in.readString();
	}

	public String getUserId() {
		return mUserId;
	}

	public String getToken() {
		return mAccessToken;
	}

	public String getNickName() {
		return mNickName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUserId);
		dest.writeString(mAccessToken);
		dest.writeString(mNickName);
	}

	public static final Parcelable.Creator<SFOnlineUser> CREATOR = new Parcelable.Creator<SFOnlineUser>() {

		@Override
		public SFOnlineUser createFromParcel(Parcel source) {
			return new SFOnlineUser(source);
		}

		@Override
		public SFOnlineUser[] newArray(int size) {
			return new SFOnlineUser[size];
		}
	};
}
