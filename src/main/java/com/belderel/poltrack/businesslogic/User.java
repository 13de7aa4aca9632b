/*
 * Carries a login and password between screens as a Parcelable, so it can ride in an Intent's
 * extras.
 */
package com.belderel.poltrack.businesslogic;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {

	private String login;
	private String password;

	public User(String login, String password) {
		this.login = login;
		this.password = password;
	}

	/**
	 * Reads the strings in the order writeToParcel writes them, login then password; changing one
	 * order without the other swaps the two fields.
	 */
	protected User(Parcel in) {
		login = in.readString();
		password = in.readString();
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(login);
		dest.writeString(password);
	}

	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
