/*
 * Holds app-wide constants and small helpers, all static: delays and refresh periods in
 * milliseconds, a shared two-decimal number formatter, and date patterns for local display and for
 * server exchange. Service URLs are built by appending fixed paths to a base server address. That
 * address is taken from the system property "poltrack.server", with a default when it is unset.
 * Also checks for an active network connection and turns name/value pairs into a URL query string.
 */
package com.belderel.poltrack.businesslogic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.apache.http.NameValuePair;

@SuppressLint("SimpleDateFormat")
public class Settings {

	private static final int splashScreenMilliSec = 3 * 1000;

	public static int getSplashScreenMilliSec() {
		return splashScreenMilliSec;
	}

	/**
	 * One shared instance is returned to every caller; "#0.00" keeps at least one integer digit
	 * and exactly two decimals, so 3.14159 gives "3.14" and 0.5 gives "0.50".
	 */
	private static final NumberFormat twoDecimalPointsFormatter = new DecimalFormat("#0.00");

	public static NumberFormat getTwoDecimalPointsFormatter() {
		return twoDecimalPointsFormatter;
	}

	public static final String localDateFormattingString = "yyyy-MM-dd";

	public static final String localTimeFormattingString = "HH:mm:ss";

	public static final String localDateTimeFormattingString = localDateFormattingString + " " + localTimeFormattingString;

	public static final String toRecieveDateFormattingString = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The quoted '%20' is emitted literally in place of the space, so the formatted date can go
	 * straight into a query string; createUrlParamsString does not encode values.
	 */
	public static final String toSendDateFormattingString = "yyyy-MM-dd'%20'HH:mm:ss";

	/**
	 * Read once when the class loads, so setting the property later does not change any of the
	 * URLs below.
	 */
	private static final String SERVER_URL = System.getProperty("poltrack.server", "https://server.example");
	private static final String STATUS_PATH = "/services/status.php";
	private static final String HISTORY_PATH = "/services/history.php";
	private static final String TRIP_REPORT_PATH = "/services/trip_report.php";

	public static String getStatusUrl() {
		return SERVER_URL + STATUS_PATH;
	}

	public static String getHistoryUrl() {
		return SERVER_URL + HISTORY_PATH;
	}

	public static String getTripReportUrl() {
		return SERVER_URL + TRIP_REPORT_PATH;
	}

	public static String getServerUrl() {
		return SERVER_URL;
	}

	public static String getStatusPath() {
		return STATUS_PATH;
	}

	private static final long ONE_MINUTE_IN_MILLIS = 60000;

	public static long getOneMinuteInMilliSec() {
		return ONE_MINUTE_IN_MILLIS;
	}

	private static final int vehiclesListViewAscendingDescendingTimeMilliSec = 500;

	public static int getVehiclesListLiewAscendingDescendingTimeMilliSec() {
		return vehiclesListViewAscendingDescendingTimeMilliSec;
	}

	/**
	 * Returns false when there is no active network at all, as well as when one exists but is not
	 * connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	private static final int statusActivityPathTime = 20 * 1000;

	public static int getStatusActivityPathTime() {
		return statusActivityPathTime;
	}

	/**
	 * Produces "?name=value&name=value" in list order, and returns an empty string for a null or
	 * empty list. For example, [("from","a"),("to","b")] gives "?from=a&to=b". Names are UTF-8
	 * URL-encoded, but values are appended as given, so callers must pass values already fit for a
	 * URL.
	 */
	public static String createUrlParamsString(List<NameValuePair> params) {
		StringBuilder stringBuilder = new StringBuilder();

		if (params != null && params.size() > 0) {

			try {
				stringBuilder.append('?');
				for (NameValuePair nameValuePair : params) {
					stringBuilder.append(URLEncoder.encode(nameValuePair.getName(), "UTF-8").replace(" ", "%20"));
					stringBuilder.append('=');
					stringBuilder.append(nameValuePair.getValue());
					stringBuilder.append('&');
				}

				// Drops the '&' added after the last pair; the list is non-empty here, so there is
				// always one to remove.
				stringBuilder.deleteCharAt(stringBuilder.length() - 1);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return stringBuilder.toString();
	}

	private static final int vehiclesRefreshRateMilliSec = 20 * 1000;

	public static int getVehiclesRefreshRateMilliSec() {
		return vehiclesRefreshRateMilliSec;
	}

	private static final float statusActivityListViewLayoutSizeFraction = 0.75f;

	public static float getStatusactivitylistviewlayoutsizefraction() {
		return statusActivityListViewLayoutSizeFraction;
	}

	private static final int mapActivityHistoryTimeMinutes = 10;

	public static int getMapActivityHistoryTimeMinutes() {
		return mapActivityHistoryTimeMinutes;
	}

}
