/*
 * Contract for requesting trip reports for a user's vehicle between two dates and receiving the
 * raw response string.
 */
package com.belderel.poltrack.intefaces;

import com.belderel.poltrack.businesslogic.User;
import com.belderel.poltrack.businesslogic.Vehicle;

import java.util.Date;

public interface ITripReportsRepository {
    void onGetTripReportsResponse(String httpResponse);
    void getTripReports(User user, Vehicle vehicle, Date dateFrom, Date dateTo);
}
