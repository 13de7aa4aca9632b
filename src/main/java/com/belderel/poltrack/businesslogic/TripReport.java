/*
 * Holds one trip report as eight text values, each with a plain getter and setter; nothing is
 * parsed, checked or defaulted, so a field stays null until it is set and any string, empty or
 * not, is stored as given.
 */
package com.belderel.poltrack.businesslogic;

public class TripReport {

	private String datetimeBegin;
	private String datetimeEnd;
	private String placeBegin;
	private String placeEnd;
	/**
	 * Distance is kept as ready text, so no unit or number format is enforced here.
	 */
	private String distance;
	private String driver;
	/**
	 * Travel and rest times are plain text too, with no duration type or check.
	 */
	private String timeTravel;
	private String timeRest;

	public String getDatetimeBegin() {
		return datetimeBegin;
	}

	public void setDatetimeBegin(String datetimeBegin) {
		this.datetimeBegin = datetimeBegin;
	}

	public String getDatetimeEnd() {
		return datetimeEnd;
	}

	public void setDatetimeEnd(String datetimeEnd) {
		this.datetimeEnd = datetimeEnd;
	}

	public String getPlaceBegin() {
		return placeBegin;
	}

	public void setPlaceBegin(String placeBegin) {
		this.placeBegin = placeBegin;
	}

	public String getPlaceEnd() {
		return placeEnd;
	}

	public void setPlaceEnd(String placeEnd) {
		this.placeEnd = placeEnd;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getTimeTravel() {
		return timeTravel;
	}

	public void setTimeTravel(String timeTravel) {
		this.timeTravel = timeTravel;
	}

	public String getTimeRest() {
		return timeRest;
	}

	public void setTimeRest(String timeRest) {
		this.timeRest = timeRest;
	}
}
