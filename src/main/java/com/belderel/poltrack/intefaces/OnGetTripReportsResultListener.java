/*
 * Receiver of the parsed trip report list once a request finishes.
 */
package com.belderel.poltrack.intefaces;

import com.belderel.poltrack.businesslogic.TripReport;

import java.util.ArrayList;

public interface OnGetTripReportsResultListener {
    void onGetTripReportsFinished(ArrayList<TripReport> tripReports);
}
