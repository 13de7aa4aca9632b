/*
 * Requests one vehicle's recent track and delivers it to the context as a History. getHistory
 * sends credentials, a time window ending now and the vehicle id. HttpRequestAsyncTask then calls
 * onGetHistoriesResponse by reflection, or onNoConnectionWithServerResponse on failure. The
 * context must implement OnGetHistoryResultListener.
 */
package com.belderel.poltrack.dataaccess;

import android.content.Context;

import com.belderel.poltrack.businesslogic.History;
import com.belderel.poltrack.businesslogic.Settings;
import com.belderel.poltrack.businesslogic.User;
import com.belderel.poltrack.businesslogic.Vehicle;
import com.belderel.poltrack.intefaces.IHistoriesRepository;
import com.belderel.poltrack.intefaces.OnGetHistoryResultListener;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class HistoryRepository extends BaseRepository implements IHistoriesRepository
{
	
	public HistoryRepository(Context context)
	{
		super(context);
	}


	@Override
	public void getHistory(User user, Vehicle vehicle, int minutes)
	{
		try
		{
			// Callbacks are found by name through getClass(), so renaming these public methods
			// breaks the lookup. NoSuchMethodException is caught below, and no request is sent.
			Method response = getClass().getMethod("onGetHistoriesResponse", String.class);
			Method onNoConnectionWithServerResponse = getClass().getMethod("onNoConnectionWithServerResponse", String.class);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>(5);
			params.add(new BasicNameValuePair("login", user.getLogin()));
			params.add(new BasicNameValuePair("password", user.getPassword()));
			params.add(new BasicNameValuePair("xml", "false"));
			params.add(new BasicNameValuePair("tpl_name", "2.xml"));

			Date currentDatetime = new Date();
			SimpleDateFormat datetimeFormat = new SimpleDateFormat(Settings.toSendDateFormattingString, Locale.getDefault());

			String currentDatetimeStr = datetimeFormat.format(currentDatetime);
			// The window starts the given number of minutes before now. For example, 30 minutes at
			// 60000 ms each starts 1,800,000 ms earlier. Both ends use the device zone.
			String currentDatetimeStrMinusMinutes = datetimeFormat.format(new Date(currentDatetime.getTime() - (minutes * Settings.getOneMinuteInMilliSec())));

			params.add(new BasicNameValuePair("datetime_to", currentDatetimeStr));
			params.add(new BasicNameValuePair("datetime_from", currentDatetimeStrMinusMinutes));
			params.add(new BasicNameValuePair("objects[]", String.valueOf(vehicle.getId())));

			// The arguments must stay in this order: repository, success method, failure method,
			// URL, then params. doInBackground reads them by position.
			new HttpRequestAsyncTask(mContext).execute(this, response, onNoConnectionWithServerResponse, Settings.getHistoryUrl(), params);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	@Override
	public void onGetHistoriesResponse(String result)
	{
		// A non-array answer or a parse failure still notifies the listener, with an empty
		// History.
		History history = new History();
		
		try
		{
			final Object object = translateToJSON(result);

			if (object instanceof JSONArray)
			{
				JSONArray jsonArrayHistory = (JSONArray)object;
				history = translateToHistory(jsonArrayHistory);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		((OnGetHistoryResultListener)mContext).onGetHistoryFinished(history);
	}
}
