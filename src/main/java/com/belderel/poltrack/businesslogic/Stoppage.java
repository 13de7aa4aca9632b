/*
 * Carries one stop as plain data: begin and end date-time strings, the stop's map coordinate and a
 * separate time string. Android can pass it between components as a Parcelable. CREATOR rebuilds
 * it through the Parcel constructor, which reads fields in the same order that writeToParcel
 * writes them.
 */
package com.belderel.poltrack.businesslogic;

import android.os.Parcel;
import android.os.Parcelable;

import org.osmdroid.util.GeoPoint;

public class Stoppage implements Parcelable {

	/**
	 * Begin and end start as empty strings, while the coordinate and time stay null until set.
	 */
	private String mDatetimeBegin = "";
	private String mDatetimeEnd = "";
	private GeoPoint mStoppageCoordinate;
	private String time;

	public Stoppage() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes; changing one order without the other
	 * scrambles the fields of every unparceled stop.
	 */
	public Stoppage(Parcel in) {
		mDatetimeBegin = in.readString();
		mDatetimeEnd = in.readString();
		// GeoPoint's class loader is passed so the nested parcelable can be rebuilt.
		mStoppageCoordinate = in.readParcelable(GeoPoint.class.getClassLoader());
		time = in.readString();
	}

	public String getDatetimeBegin() {
		return mDatetimeBegin;
	}

	public void setDatetimeBegin(String datetimeBegin) {
		this.mDatetimeBegin = datetimeBegin;
	}

	public String getDatetimeEnd() {
		return mDatetimeEnd;
	}

	public void setDatetimeEnd(String datetimeEnd) {
		this.mDatetimeEnd = datetimeEnd;
	}

	public GeoPoint getStopCoordinate() {
		return mStoppageCoordinate;
	}

	public void setStopCoordinate(GeoPoint stoppageCoodrinate) {
		this.mStoppageCoordinate = stoppageCoodrinate;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mDatetimeBegin);
		dest.writeString(mDatetimeEnd);
		dest.writeParcelable(mStoppageCoordinate, flags);
		dest.writeString(time);
	}

	public static final Creator<Stoppage> CREATOR = new Creator<Stoppage>() {
		@Override
		public Stoppage createFromParcel(Parcel in) {
			return new Stoppage(in);
		}

		@Override
		public Stoppage[] newArray(int size) {
			return new Stoppage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
