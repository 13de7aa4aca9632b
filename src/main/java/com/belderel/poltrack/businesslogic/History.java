/*
 * Holds one recorded vehicle track and can be passed through an Android Parcel. The track has
 * begin and end datetimes, a time string, the route points, the stops and two distance values. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them. Each list is
 * preceded by a presence byte, so a null list stays null and is not turned into an empty one.
 */
package com.belderel.poltrack.businesslogic;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

/**
 * History class
 * 
 * <h4>Description</h4>
 * Class that hold vehicles history data 
 * 
 */
public class History implements Parcelable {
	private String mDatetimeBegin = "";
	private String mDatetimeEnd = "";
	private String mTime = "";
	private ArrayList<GeoPoint> mCoordinates = new ArrayList<GeoPoint>();
	private ArrayList<Stoppage> mStops = new ArrayList<Stoppage>();
	private int mDistance = 0;
	private double mTotalDistance;

	public History() {
		/* no args constructor */
	}

	/**
	 * Recreates History from a Parcel
	 * 
	 * @param in Parcel written by writeToParcel
	 */
	protected History(Parcel in) {
		mDatetimeBegin = in.readString();
		mDatetimeEnd = in.readString();
		mTime = in.readString();
		// A 0x01 flag means the list was non-null when written. Otherwise the field becomes null,
		// and addCoordinates would throw NullPointerException until setCoordinates supplies a
		// list.
		if (in.readByte() == 0x01) {
			mCoordinates = new ArrayList<GeoPoint>();
			in.readList(mCoordinates, GeoPoint.class.getClassLoader());
		} else {
			mCoordinates = null;
		}
		// The same presence-flag rule applies to the stops, so addStop on a history rebuilt with a
		// null flag throws until setStops gives it a list.
		if (in.readByte() == 0x01) {
			mStops = new ArrayList<Stoppage>();
			in.readList(mStops, Stoppage.class.getClassLoader());
		} else {
			mStops = null;
		}
		mDistance = in.readInt();
		mTotalDistance = in.readDouble();
	}

	public String getDatetimeBegin() {
		return mDatetimeBegin;
	}

	public void setDatetimeBegin(String datetimeBegin) {
		mDatetimeBegin = datetimeBegin;
	}

	public String getDatetimeEnd() {
		return mDatetimeEnd;
	}

	public void setDatetimeEnd(String datetimeEnd) {
		mDatetimeEnd = datetimeEnd;
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String time) {
		mTime = time;
	}

	public ArrayList<GeoPoint> getCoordinates() {
		return mCoordinates;
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to that list show up in
	 * this history.
	 */
	public void setCoordinates(ArrayList<GeoPoint> coordinates) {
		mCoordinates = coordinates;
	}

	public ArrayList<Stoppage> getStops() {
		return mStops;
	}

	public void setStops(ArrayList<Stoppage> stops) {
		mStops = stops;
	}

	/**
	 * Add stop to stops array list
	 * 
	 * @param stop vehicle Stoppage
	 */
	public void addStop(Stoppage stop){
		mStops.add(stop);
	}


	public int getDistance() {
		return mDistance;
	}

	public void setDistance(int distance) {
		mDistance = distance;
	}

	public double getTotalDistance() {
		return mTotalDistance;
	}

	public void setTotalDistance(double totalDistance) {
		mTotalDistance = totalDistance;
	}

	/**
	 * Add coordinates to coordinates array list
	 * 
	 * @param coordinates GeoPoint describes vehicle coordinate
	 */
	public void addCoordinates(GeoPoint coordinates){
		mCoordinates.add(coordinates);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mDatetimeBegin);
		dest.writeString(mDatetimeEnd);
		dest.writeString(mTime);
		// Writes 0x00 for null and 0x01 followed by the list otherwise, matching the flag check in
		// the Parcel constructor.
		if (mCoordinates == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(mCoordinates);
		}
		if (mStops == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(mStops);
		}
		// The distance fields go last, after both lists, in the same order the constructor reads
		// them.
		dest.writeInt(mDistance);
		dest.writeDouble(mTotalDistance);
	}

	/**
	 * The Android Parcelable mechanism needs this static CREATOR to rebuild History objects and
	 * typed arrays of them from a Parcel.
	 */
	@SuppressWarnings("unused")
	public static final Parcelable.Creator<History> CREATOR = new Parcelable.Creator<History>() {
		@Override
		public History createFromParcel(Parcel in) {
			return new History(in);
		}

		@Override
		public History[] newArray(int size) {
			return new History[size];
		}
	};
}
