/*
 * Converts JSON arrays from the tracking server into a list of Vehicle objects, a History route
 * with its stoppages, or a list of TripReport objects, and holds the shared failure callback.
 * Subclasses build a request and pass themselves, with reflected callback methods, to
 * HttpRequestAsyncTask. On a response they call translateToJSON and then one of the translate
 * methods. The context must implement each listener interface that a callback casts it to. mToDate
 * is shared state: TripReportsRepository sets it before its request, and translateToTripReports
 * reads it. Each translate loop drops a record that throws and goes on with the rest.
 */
package com.belderel.poltrack.dataaccess;

import android.content.Context;

import com.belderel.poltrack.businesslogic.History;
import com.belderel.poltrack.businesslogic.Settings;
import com.belderel.poltrack.businesslogic.Stoppage;
import com.belderel.poltrack.businesslogic.TripReport;
import com.belderel.poltrack.businesslogic.Vehicle;
import com.belderel.poltrack.intefaces.IBaseRepository;
import com.belderel.poltrack.intefaces.OnSomethingWentWrongListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.osmdroid.util.GeoPoint;

public class BaseRepository implements IBaseRepository
{
	/**
	 * Callbacks cast this to listener interfaces, so it must implement every interface that the
	 * concrete repository reports through.
	 */
	protected Context mContext;
	/**
	 * The last day of a trip-report request. It must be set before translateToTripReports reaches
	 * its final trip, which reads it to size the last rest period.
	 */
	protected Date mToDate;
	
	public BaseRepository(Context context)
	{
		mContext = context;
	}
	
	@Override
	public ArrayList<Vehicle> translateToVehicles(JSONArray jsonArray) 
	{
		ArrayList<Vehicle> result = new ArrayList<Vehicle>();
		
		// An empty array returns the empty list created above.
		if (jsonArray.length() != 0)
		{
			result = new ArrayList<Vehicle>(jsonArray.length());
			
			// Server timestamps are read as GMT and rewritten in the device zone using the local
			// display pattern.
			SimpleDateFormat localTimeFormat = new SimpleDateFormat(Settings.localDateTimeFormattingString, Locale.getDefault());
			localTimeFormat.setTimeZone(TimeZone.getDefault());
			SimpleDateFormat recievedDateTimeFormat = new SimpleDateFormat(Settings.toRecieveDateFormattingString, Locale.getDefault());
			recievedDateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			
			
			for (int i = 0; i < jsonArray.length(); i++)
			{
				try
				{
					JSONObject vechicleObject = jsonArray.getJSONObject(i);
					
					int objectId = vechicleObject.getInt("object_id"); // ID
					String objectName = vechicleObject.getString("object_name"); // Name
					String latitude = vechicleObject.getString("latitude"); // Latitude
					String longitude = vechicleObject.getString("longitude"); // Longitude
					String datetime = vechicleObject.getString("datetime"); // Datetime
					// A timestamp that does not fit the received pattern throws ParseException,
					// which drops only this vehicle.
					datetime = localTimeFormat.format(recievedDateTimeFormat.parse(datetime)); // Convert and format datetime
					String place = vechicleObject.getString("place"); // Place
					String started = vechicleObject.getString("started"); // Started
					String speed = vechicleObject.getString("Speed");  // Speed
					
					// Speed keeps only its integer part, without rounding: "57.8" becomes "57". An
					// empty value becomes "0".
					if (speed.length() > 0)
					{
						if (speed.contains("."))
						{
							speed = speed.substring(0, speed.indexOf("."));
						}
					}
					else
					{
						speed = "0";
					}
					
					// Create new coordinate
					GeoPoint coordinates = new GeoPoint(Double.parseDouble(latitude), Double.parseDouble(longitude));
					
					Vehicle vehicle = new Vehicle();
					vehicle.setId(objectId);
					vehicle.setName(objectName);
					vehicle.addCoordinates(coordinates);
					vehicle.setLastTravelDateEnd(datetime);
					vehicle.setPlace(place);
					vehicle.setSpeed(speed);
					
					// Only the exact string "true" counts as started. "True", "1" or anything else
					// is not started.
					if (started.equals("true"))
					{
						vehicle.setStarted(true);
					}
					else
					{
						vehicle.setStarted(false);
					}
					
					result.add(vehicle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}

	@Override
	public History translateToHistory(JSONArray jsonArray) 
	{
		// Records are walked in array order. Each point is appended to the route, a stoppage opens
		// where ignition goes off, and it closes where ignition comes back on.
		History result = new History();
		
		// Starting at true means an off first record is not seen as a transition through
		// prevStarted. The i == 0 clause below handles that case instead.
		boolean started = true;
		boolean prevStarted;
		// Still referenced after it closes. The next off switch replaces it with a new stoppage.
		Stoppage currentStoppage = null;
		double totalDistance = 0;
		double currentDistance = 0;
	
		SimpleDateFormat localDateTimeFormat = new SimpleDateFormat(Settings.localDateTimeFormattingString, Locale.getDefault());
		localDateTimeFormat.setTimeZone(TimeZone.getDefault());
		// Unlike the other translate methods, history timestamps are parsed in the device zone, so
		// only the pattern changes, not the zone.
		SimpleDateFormat recievedDateTimeFormat = new SimpleDateFormat(Settings.toRecieveDateFormattingString, Locale.getDefault());
		recievedDateTimeFormat.setTimeZone(TimeZone.getDefault());
	
		for (int i = 0; i < jsonArray.length(); i++)
		{
			try
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String latitude = jsonObject.getString("latitude"); // Latitude
				String longitude = jsonObject.getString("longitude"); // Longitude
				String datetime = jsonObject.getString("datetime"); // Datetime
				String ignition = jsonObject.getString("ignition"); // Ignition
				double distance = Double.valueOf(jsonObject.getString("mileage"));  // Distance
				String formatedDatetime = localDateTimeFormat.format(recievedDateTimeFormat.parse(datetime)); // Convert and format datetime
				
				
				// Remember previous started state, used for stoppages checking(begin/end)
				prevStarted = started;
				// Only "t" means ignition on.
				if (ignition.equals("t"))
				{
					started = true;
				}
				else
				{
					started = false;
				}
				
				// the first record read gives the starting mileage
				if (result.getCoordinates().isEmpty()) currentDistance = distance;
				// Mileage is cumulative, so the total is the latest reading minus the baseline.
				// For example, readings 1200.0, 1203.5 and 1210.0 give 10.0. The baseline is reset
				// by any record parsed while no coordinate has been added yet.
				totalDistance = distance - currentDistance;
				
				// An empty string means no begin time yet. The first record with ignition on sets
				// it.
				if (result.getDatetimeBegin().equals("") && started)
				{
					result.setDatetimeBegin(formatedDatetime);
				}
				
				// Create new coordinate
				GeoPoint coordinates = new GeoPoint(Double.parseDouble(latitude), Double.parseDouble(longitude));
				result.addCoordinates(coordinates);
				
				// Stop has begun - started changed to false  OR  First coordinate where started is already false
				if ((prevStarted && !started) || (i == 0 && !started))
				{
					currentStoppage = new Stoppage();
					currentStoppage.setDatetimeBegin(formatedDatetime);
					// The route end moves to each stop's begin time. It is replaced after the loop
					// if the last record has ignition on.
					result.setDatetimeEnd(formatedDatetime);
					result.addStop(currentStoppage);
				}
				
				// Stop has ended - started changed to true  OR  Last coordinate and previous stop hasnt ended
				if ((!prevStarted && started && currentStoppage != null) || (i == jsonArray.length() - 1 && currentStoppage != null && currentStoppage.getDatetimeEnd().equals("")))
				{
					// Closing a stop records its end, its duration as hh:mm:ss, and the point
					// where the vehicle moved again, or the final point. For example, begin
					// 10:00:00 and end 10:25:30 give "00:25:30".
					currentStoppage.setDatetimeEnd(formatedDatetime);
					currentStoppage.setTime(getTimeDifference(currentStoppage.getDatetimeBegin(), currentStoppage.getDatetimeEnd(), localDateTimeFormat));
					currentStoppage.setStopCoordinate(coordinates);
				}
			}
			catch (Exception e)
			{
				// a malformed record is skipped, and the records after it are still read
				e.printStackTrace();
				continue;
			}
		}
		
		// The last record decides the route end. If ignition is on there, its time becomes the
		// end; otherwise the end stays at the last stop's begin time.
		JSONObject jsonObject;
	
		try
		{
			// An empty array makes getJSONObject(-1) throw. The catch then runs, and
			// setTotalDistance is not called.
			jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
			String ignition = jsonObject.getString("ignition"); // Ignition
			String datetime = jsonObject.getString("datetime"); // Datetime
			String formatedDatetime = localDateTimeFormat.format(recievedDateTimeFormat.parse(datetime)); // Convert and format datetime
			
			if (ignition.equals("t"))
			{
				result.setDatetimeEnd(formatedDatetime);
			}
			
			result.setTotalDistance(totalDistance);
		}
		catch(Exception e )
		{
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public ArrayList<TripReport> translateToTripReports(JSONArray jsonArray)
	{
		// Each trip becomes one report. Its rest time runs from its end to the next trip's begin.
		ArrayList<TripReport> tripReports = new ArrayList<TripReport>();
	
		SimpleDateFormat localTimeFormat = new SimpleDateFormat(Settings.localDateTimeFormattingString, Locale.getDefault());
		localTimeFormat.setTimeZone(TimeZone.getDefault());
		SimpleDateFormat recievedDateTimeFormat = new SimpleDateFormat(Settings.toRecieveDateFormattingString, Locale.getDefault());
		recievedDateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		
		for (int i = 0; i < jsonArray.length(); i++)
		{
			try
			{
				JSONObject tripJsonObject = jsonArray.getJSONObject(i);
	
				String datetime_trip_begin = tripJsonObject.getString("datetime_begin");
				String datetime_trip_end = tripJsonObject.getString("datetime_end");
				String address_begin = tripJsonObject.getString("address_begin");
				String address_end = tripJsonObject.getString("address_end");
				String mileage = tripJsonObject.getString("mileage");
				String driver = tripJsonObject.getString("driver");
			
				String formatted_datetime_trip_begin = localTimeFormat.format(recievedDateTimeFormat.parse(datetime_trip_begin));
				String formatted_datetime_trip_end = localTimeFormat.format(recievedDateTimeFormat.parse(datetime_trip_end));
			
				TripReport tripReport = new TripReport();
				tripReport.setDatetimeBegin(formatted_datetime_trip_begin);
				tripReport.setDatetimeEnd(formatted_datetime_trip_end);
				tripReport.setPlaceBegin(address_begin);
				tripReport.setPlaceEnd(address_end);
				tripReport.setDistance(mileage);
				tripReport.setDriver(driver);
			
				// Durations are computed from the raw server strings, in the received format and
				// zone.
				String travel_time = getTimeDifference(datetime_trip_begin, datetime_trip_end, recievedDateTimeFormat);
				tripReport.setTimeTravel(travel_time);

				String rest_time;

				// if this is not the last trip
				if (i < jsonArray.length() - 1)
				{
					JSONObject restJsonObject = jsonArray.getJSONObject(i+1);

					String datetime_rest_end = restJsonObject.getString("datetime_begin");

					rest_time = getTimeDifference(datetime_trip_end, datetime_rest_end, recievedDateTimeFormat);
				}
				// last trip
				else
				{
					// Check if today is choosen
					Calendar today = Calendar.getInstance();
					today.setTime(new Date());

					Calendar choosenDay = Calendar.getInstance();
					choosenDay.setTime(mToDate);

					// Compares year, month and day of year in the device zone.
					boolean sameDay = today.get(Calendar.YEAR) == choosenDay.get(Calendar.YEAR) &&
									today.get(Calendar.MONTH) == choosenDay.get(Calendar.MONTH) &&
									today.get(Calendar.DAY_OF_YEAR) == choosenDay.get(Calendar.DAY_OF_YEAR);

					// Today is chosen, calculate until now
					if (sameDay)
					{
						// The current time is formatted in GMT with the received pattern, so it is
						// measured in the same zone as the trip end.
						rest_time = getTimeDifference(datetime_trip_end, recievedDateTimeFormat.format(today.getTime()), recievedDateTimeFormat);
					}
					// This is past day, calculate until end of that day
					else
					{
						// Set this day's end (this day at  23:59:59)
						choosenDay.set(Calendar.HOUR_OF_DAY, 23);
						choosenDay.set(Calendar.MINUTE, 59);
						choosenDay.set(Calendar.SECOND, 59);

						rest_time = getTimeDifference(datetime_trip_end, recievedDateTimeFormat.format(choosenDay.getTime()), recievedDateTimeFormat);
					}
				}
				
				tripReport.setTimeRest(rest_time);
	
				tripReports.add(tripReport);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}	
		}
		return tripReports;
	}
	
	/**
	 * Parses both strings with the given format and returns the absolute gap as zero-padded
	 * hh:mm:ss. Hours go past 24: 90061 seconds is 25 h + 61 s, giving "25:01:01".
	 */
	private String getTimeDifference(String timeBegin, String timeEnd, SimpleDateFormat datetimeFormat) {
		Date dateTravelBegin = null;
		Date dateTravelEnd = null;

		try {
			dateTravelBegin = datetimeFormat.parse(timeBegin);
			dateTravelEnd = datetimeFormat.parse(timeEnd);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long diffTravel = Math.abs(dateTravelBegin.getTime() - dateTravelEnd.getTime());
	
		int totalSecs = (int) diffTravel / 1000;
		 
		int hours = totalSecs / (3600);
		int minutes = (totalSecs - (hours * 3600)) / 60;
		int seconds = totalSecs - (hours * 3600) - (minutes * 60);
		
		return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
	}
	
	/**
	 * The server result is ignored, and the context gets a fixed message. HttpRequestAsyncTask
	 * calls this by reflection, and UserRepository calls it directly.
	 */
	@Override
	public void onNoConnectionWithServerResponse(String result) 
	{
		((OnSomethingWentWrongListener)mContext).onSomethingWentWrong("No internet conection");
	}

	/**
	 * Returns a JSONObject, JSONArray, String, Number, Boolean or JSONObject.NULL, depending on
	 * the first token, so callers test the type with instanceof.
	 */
	@Override
	public Object translateToJSON(String objectStr) throws JSONException 
	{
		return new JSONTokener(objectStr).nextValue();
	}

}
