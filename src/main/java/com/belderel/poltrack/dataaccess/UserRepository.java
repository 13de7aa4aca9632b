/*
 * Logs a user in against the status endpoint and, on success, delivers that user's vehicles to the
 * context. authenticate sends login, password and xml=false. HttpRequestAsyncTask then calls
 * OnAuthenticationFinished by reflection. That method reports the server message for status 100,
 * passes the parsed vehicles to OnUserAuthenticatedListener, or falls back to the no-connection
 * message. The context must implement both listener interfaces.
 */
package com.belderel.poltrack.dataaccess;

import android.content.Context;

import com.belderel.poltrack.businesslogic.Settings;
import com.belderel.poltrack.businesslogic.User;
import com.belderel.poltrack.businesslogic.Vehicle;
import com.belderel.poltrack.intefaces.IUserDepository;
import com.belderel.poltrack.intefaces.OnSomethingWentWrongListener;
import com.belderel.poltrack.intefaces.OnUserAuthenticatedListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserRepository extends BaseRepository implements IUserDepository
{

	public UserRepository(Context context)
	{
		super(context);
	}

	@Override
	public void authenticate(User user)
	{
		try
		{
			// getMethod needs the exact name, including the capital O used in the declaration
			// below.
			Method response = getClass().getMethod("OnAuthenticationFinished", String.class);
			Method onNoConnectionWithServerResponse = getClass().getMethod("onNoConnectionWithServerResponse", String.class);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>(3);
			params.add(new BasicNameValuePair("login", user.getLogin()));
			params.add(new BasicNameValuePair("password", user.getPassword()));
			params.add(new BasicNameValuePair("xml", "false"));

			new HttpRequestAsyncTask(mContext).execute(this, response, onNoConnectionWithServerResponse, Settings.getStatusUrl(), params);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void OnAuthenticationFinished(String result)
	{
		try
		{
			final Object object = translateToJSON(result);

			// An array or plain value is treated as a connection failure.
			if (object instanceof JSONObject)
			{
				JSONObject jsonObject = (JSONObject) object;
				int status = jsonObject.getInt("status"); // Status

				// Every other status counts as success. A missing "status" key throws and ends in
				// the no-connection message.
				if (status == 100) // status 100 -> report the server message
				{
					String message = jsonObject.getString("message"); // Message

					((OnSomethingWentWrongListener)mContext).onSomethingWentWrong(message);
				}
				else
				{
					// A null or absent "data" key still succeeds, with an empty vehicle list.
					ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
					
					if (!jsonObject.isNull("data"))
					{
						JSONObject jsonObjectData = jsonObject.getJSONObject("data"); // Data
						// A "data" object without "items" throws and is reported as no connection.
						JSONArray jsonArrayItems = jsonObjectData.getJSONArray("items"); // Items
						
						vehicles = translateToVehicles(jsonArrayItems);
					}
					
					((OnUserAuthenticatedListener)mContext).onUserAuthenticationSuccesful(vehicles);
				}
			}
			else
			{
				onNoConnectionWithServerResponse(result);
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			// Any exception ends here, including one thrown by a listener inside the try, and the
			// user sees the generic no-connection message.
			onNoConnectionWithServerResponse(result);
		}
	}
}
