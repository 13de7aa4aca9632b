package com.belderel.poltrack.businesslogic;

public class MathUtil {

	/**
	 * Central angle between two points on a sphere, by the haversine formula.
	 * All arguments and the result are in radians.
	 */
	public static double distanceRadians(double lat1, double lon1, double lat2, double lon2) {
		double sinLat = Math.sin((lat2 - lat1) / 2);
		double sinLon = Math.sin((lon2 - lon1) / 2);
		double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
		return 2 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
