/*
 * Models a tracked vehicle: id, name, ignition flag, last travel dates, place, speed and the list
 * of GeoPoints passed while travelling. New points are added to the front of the list.
 * getTraveledDistance turns the list into a length in kilometres by summing spherical distances
 * between consecutive points. The copy constructor gives the copy its own list, so adding or
 * clearing points on one does not affect the other. Parcelling writes fields in a fixed order,
 * with a marker byte telling whether the point list was null.
 */
package com.belderel.poltrack.businesslogic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class Vehicle implements Parcelable {

	// vehicle id
	private int id;

	// vehicle name
	private String name;

	private boolean started = false;

	// coordinates
	private ArrayList<GeoPoint> coordinatesArray = new ArrayList<GeoPoint>();

	// last travel
	private String lastTravelDateStart;

	private String lastTravelDateEnd;

	private String place;

	private String speed;

	public Vehicle() {
	}

	public Vehicle(Vehicle vehicle) {
		this.id = vehicle.id;
		this.name = vehicle.name;
		// Copies the list but not the GeoPoints inside it; if the source list is null, as it can
		// be after unparcelling, this throws.
		this.coordinatesArray = new ArrayList<>(vehicle.coordinatesArray);
		this.lastTravelDateStart = vehicle.lastTravelDateStart;
		this.lastTravelDateEnd = vehicle.lastTravelDateEnd;
		this.place = vehicle.place;
		this.started = vehicle.started;
		this.speed = vehicle.speed;
	}

	// for parceling
	protected Vehicle(Parcel in) {
		id = in.readInt();
		name = in.readString();
		// A marker byte of 0x01 means a list follows; any other value leaves the list null.
		if (in.readByte() == 0x01) {
			coordinatesArray = new ArrayList<GeoPoint>();
			in.readList(coordinatesArray, LatLng.class.getClassLoader());
		} else {
			coordinatesArray = null;
		}
		lastTravelDateStart = in.readString();
		lastTravelDateEnd = in.readString();
		place = in.readString();
		speed = in.readString();
		// Any nonzero byte reads as started, matching the 0x01/0x00 written last by writeToParcel.
		started = in.readByte() != 0x00;
	}

	public int getId() {
		return id;
	}

	public void setId(int objectId) {
		this.id = objectId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** @return all GeoPoints passed during the traveling */
	public ArrayList<GeoPoint> getCoordinatesArray() {
		return coordinatesArray;
	}

	public void setCoordinatesArray(ArrayList<GeoPoint> coordinates) {
		this.coordinatesArray = coordinates;
	}

	/**
	 * Inserts at index 0, so the list runs newest first; it throws if the list is null.
	 */
	public void addCoordinates(GeoPoint coordinate) {
		coordinatesArray.add(0, coordinate);
	}

	/** remove all GeoPoints passed during travel */
	public void clearCoordinates() {
		coordinatesArray.clear();
	}

	/** @return start date of the last travel as string */
	public String getLastTravelDateStartDate() {
		return lastTravelDateStart;
	}

	public void setLastTravelDateStart(String lastTravelDateStart) {
		this.lastTravelDateStart = lastTravelDateStart;
	}

	public String getLastTravelDateEnd() {
		return lastTravelDateEnd;
	}

	public void setLastTravelDateEnd(String lastTravelDateEnd) {
		this.lastTravelDateEnd = lastTravelDateEnd;
	}

	/** @return String describing the place of the last travel */
	public String getPlace() {
		return place;
	}

	public void setPlace(String lastTravelPlaceEnd) {
		this.place = lastTravelPlaceEnd;
	}

	public double getTraveledDistance() {
		return Vehicle.computeLength(coordinatesArray);
	}

	public boolean started() {
		return started;
	}

	public void setStarted(boolean ignition) {
		this.started = ignition;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	/** @return path length in kilometers */
	private static double computeLength(final List<GeoPoint> path) {
		// With fewer than two points there is no segment to measure; a null list throws here.
		if (path.size() < 2) {
			return 0;
		}

		// We assume a spherical Earth
		double rad = 0;
		final GeoPoint firstLocation = path.get(0);
		double lat1 = Math.toRadians(firstLocation.getLatitude());
		double lon1 = Math.toRadians(firstLocation.getLongitude());
		double lat2, lon2;

		// The first pass pairs the first point with itself; each later pass measures the step from
		// the previous point and then moves the previous point forward.
		for (GeoPoint gp : path) {
			lat2 = Math.toRadians(gp.getLatitude());
			lon2 = Math.toRadians(gp.getLongitude());
			double dist = MathUtil.distanceRadians(lat1, lon1, lat2, lon2);
			lat1 = lat2;
			lon1 = lon2;
			rad += dist;
		}
		// Earth radius in meters
		final double radiusEquatorial = 6371009.0;
		// rad is the total central angle, so rad × radius gives metres and /1000 gives kilometres;
		// for example, 0.001 rad gives 6371.009 m, or about 6.371 km.
		return rad * radiusEquatorial / 1000;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		// The marker byte lets the Parcel constructor restore a null list as null instead of an
		// empty one.
		if (coordinatesArray == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(coordinatesArray);
		}
		dest.writeString(lastTravelDateStart);
		dest.writeString(lastTravelDateEnd);
		dest.writeString(place);
		dest.writeString(speed);
		dest.writeByte((byte) (started ? 0x01 : 0x00));
	}

	public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
		@Override
		public Vehicle createFromParcel(Parcel in) {
			return new Vehicle(in);
		}

		@Override
		public Vehicle[] newArray(int size) {
			return new Vehicle[size];
		}
	};
}
