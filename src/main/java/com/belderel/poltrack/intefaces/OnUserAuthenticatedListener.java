/*
 * Callback run after successful authentication, carrying a vehicle list.
 */
package com.belderel.poltrack.intefaces;

import com.belderel.poltrack.businesslogic.Vehicle;

import java.util.ArrayList;

public interface OnUserAuthenticatedListener {
    void onUserAuthenticationSuccesful(ArrayList<Vehicle> vehicles);
}
