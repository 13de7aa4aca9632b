/*
 * Callback through which a caller asks for a given user's vehicles.
 */
package com.belderel.poltrack.intefaces;

import com.belderel.poltrack.businesslogic.User;

public interface HandlerManagerListener {
    void getVehiclesFromRepository(User user);
}
