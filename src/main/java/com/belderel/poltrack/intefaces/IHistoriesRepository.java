/*
 * Contract for requesting a user's vehicle history over a number of past days and receiving the
 * raw response.
 */
package com.belderel.poltrack.intefaces;

import com.belderel.poltrack.businesslogic.User;
import com.belderel.poltrack.businesslogic.Vehicle;

public interface IHistoriesRepository {
    void onGetHistoriesResponse(String httpResponse);
    void getHistory(User user, Vehicle vehicle, int pastdays);
}
