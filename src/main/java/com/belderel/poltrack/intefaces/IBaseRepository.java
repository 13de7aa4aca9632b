/*
 * Shared repository contract for turning a raw HTTP response string into JSON, and JSON arrays
 * into history, vehicle or trip report objects, plus a handler for a failed server connection.
 * Only translateToJSON declares a checked JSONException.
 */
package com.belderel.poltrack.intefaces;

import com.belderel.poltrack.businesslogic.History;
import com.belderel.poltrack.businesslogic.TripReport;
import com.belderel.poltrack.businesslogic.Vehicle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public interface IBaseRepository {
    Object translateToJSON(String httpResponse) throws JSONException;
    History translateToHistory(JSONArray jsonArray);
    ArrayList<Vehicle> translateToVehicles(JSONArray jsonArray);
    ArrayList<TripReport> translateToTripReports(JSONArray jsonArray);
    void onNoConnectionWithServerResponse(String httpResponse);
}
