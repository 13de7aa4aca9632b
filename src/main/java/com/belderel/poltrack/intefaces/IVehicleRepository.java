/*
 * Contract for requesting a user's vehicles and receiving the raw HTTP response.
 */
package com.belderel.poltrack.intefaces;

import com.belderel.poltrack.businesslogic.User;

public interface IVehicleRepository {
    void onGetVehiclesResponse(String httpResponse);
    void getVehicles(User user);
}
