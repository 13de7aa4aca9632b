/*
 * Fetches a user's vehicles over HTTP and delivers the parsed list to the context, which is cast
 * to OnGetVehiclesResultListener. getVehicles passes this object, the success and no-connection
 * callbacks, the status URL and the login parameters to HttpRequestAsyncTask.
 * onGetVehiclesResponse turns the reply into JSON and then into Vehicle objects. It reaches
 * onGetVehiclesFinished even when parsing fails, passing an empty list. A context that does not
 * implement the listener fails at that cast.
 */
package com.belderel.poltrack.dataaccess;

import android.content.Context;

import com.belderel.poltrack.businesslogic.Settings;
import com.belderel.poltrack.businesslogic.User;
import com.belderel.poltrack.businesslogic.Vehicle;
import com.belderel.poltrack.intefaces.IVehicleRepository;
import com.belderel.poltrack.intefaces.OnGetVehiclesResultListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class VehicleRepository extends BaseRepository implements IVehicleRepository {

    public VehicleRepository(Context context) {
        super(context);
    }

    @Override
    public void getVehicles(final User user) {
        // Both callbacks are found by reflection from their name and a String parameter. getMethod
        // sees only public methods, so renaming either one or changing its parameter makes the
        // lookup throw, and then no request is sent.
        try {
            // Declare task for getting http data and callback function
            Method response = this.getClass().getMethod("onGetVehiclesResponse", String.class);
            Method onNoConnectionWithServerResponse = this.getClass().getMethod("onNoConnectionWithServerResponse", String.class);

            List<NameValuePair> params = new ArrayList<NameValuePair>(3);
            params.add(new BasicNameValuePair("login", user.getLogin()));
            params.add(new BasicNameValuePair("password", user.getPassword()));
            params.add(new BasicNameValuePair("xml", "false"));

            new HttpRequestAsyncTask(mContext).execute(this, response, onNoConnectionWithServerResponse, Settings.getStatusUrl(), params);

        }
        catch (Exception e)
        {
            // Any failure here is only printed, and no listener is called.
            e.printStackTrace();
        }
    }

    @Override
    public void onGetVehiclesResponse(String httpResponse) {
        // Starts empty so the listener always gets a list, never null, even when nothing can be
        // parsed.
        ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
        try {

            // Json Parse
            Object json = translateToJSON(httpResponse);

            // A reply that parses to anything other than a JSONObject leaves the list empty.
            if (json instanceof JSONObject) {
                JSONObject jsonObj = (JSONObject) json;
                // A missing or JSON-null "data" field keeps the empty list. Otherwise the vehicles
                // are read from its "items" array.
                if (!jsonObj.isNull("data")) {
                    vehicles = translateToVehicles(jsonObj.getJSONObject("data").getJSONArray("items"));
                }
            }
        } catch (Exception e) {
            // Parse errors are only printed. Because the assignment above never ran, the listener
            // still receives the empty list.
            e.printStackTrace();
        }

        ((OnGetVehiclesResultListener) mContext).onGetVehiclesFinished(vehicles);
    }

}
