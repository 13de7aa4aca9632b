/*
 * Requests trip reports for one vehicle over a date range and delivers a list of TripReport
 * objects to the context. getTripReports stores the end date in mToDate for
 * translateToTripReports, then sends credentials and an XML request packed into one pre-encoded
 * parameter. onGetTripReportsResponse unwraps response.data.trips. Any other shape, or an error,
 * gives the listener an empty list.
 */
package com.belderel.poltrack.dataaccess;

import android.content.Context;

import com.belderel.poltrack.businesslogic.Settings;
import com.belderel.poltrack.businesslogic.TripReport;
import com.belderel.poltrack.businesslogic.User;
import com.belderel.poltrack.businesslogic.Vehicle;
import com.belderel.poltrack.intefaces.ITripReportsRepository;
import com.belderel.poltrack.intefaces.OnGetTripReportsResultListener;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TripReportsRepository extends BaseRepository implements ITripReportsRepository
{
	public TripReportsRepository(Context context)
	{
		super(context);
	}

	@Override
	public void getTripReports(User user, Vehicle vehicle, Date from, Date to) 
	{
		try
		{
			// Stored before sending so the response handler can read it. A second call before the
			// first answer overwrites it for both.
			mToDate = to;
			
			Method response = getClass().getMethod("onGetTripReportsResponse", String.class);
			Method onNoConnectionWithServerResponse = getClass().getMethod("onNoConnectionWithServerResponse", String.class);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>(5);
			params.add(new BasicNameValuePair("login", user.getLogin()));
			params.add(new BasicNameValuePair("password", user.getPassword()));
			params.add(new BasicNameValuePair("xml", "false"));

			params.add(new BasicNameValuePair("action", "trip_report"));
	
			SimpleDateFormat datetimeFormat = new SimpleDateFormat(Settings.toSendDateFormattingString, Locale.getDefault());
			// Dates are sent in GMT, the same zone the response timestamps are parsed in.
			datetimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	
			int vehicleId = vehicle.getId();
	
			String dateFrom = datetimeFormat.format(from);
			String dateTo = datetimeFormat.format(to);
	
			// URL-encoded XML request body
			params.add(new BasicNameValuePair("request", "%3Crequest%3E%3Cobject_id%3E" + vehicleId + "%3C/object_id%3E%3Cdatetime_from%3E" + dateFrom + "%3C/datetime_from%3E%3Cdatetime_to%3E" + dateTo + "%3C/datetime_to%3E%3Cshow_days%3Eall%3C/show_days%3E%3C/request%3E"));

			new HttpRequestAsyncTask(mContext).execute(this, response, onNoConnectionWithServerResponse, Settings.getTripReportUrl(), params);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onGetTripReportsResponse(String result)
	{
		ArrayList<TripReport> tripReports = new ArrayList<TripReport>();
		
		try
		{
			final Object object = translateToJSON(result);
			
			if (object instanceof JSONObject)
			{
				// isNull is true for both a missing key and a null value. Either case, at any
				// level, leaves the list empty rather than throwing.
				JSONObject jsonResult = ((JSONObject)object).isNull("response") ? null : ((JSONObject)object).getJSONObject("response");
	
				if (jsonResult != null)
				{
					JSONObject jsonResultData = jsonResult.isNull("data") ? null : jsonResult.getJSONObject("data");
					
					if (jsonResultData != null)
					{
						JSONArray jsonArrayTrips = jsonResultData.isNull("trips") ? null : jsonResultData.getJSONArray("trips");
	
						if (jsonArrayTrips != null)
						{
							tripReports = translateToTripReports(jsonArrayTrips);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		((OnGetTripReportsResultListener)mContext).onGetTripReportsFinished(tripReports);
	}
}
