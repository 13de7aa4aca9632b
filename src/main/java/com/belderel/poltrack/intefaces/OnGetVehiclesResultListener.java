/*
 * Receiver of the parsed vehicle list, which VehicleRepository sends as empty when parsing yields
 * nothing.
 */
package com.belderel.poltrack.intefaces;

import com.belderel.poltrack.businesslogic.Vehicle;

import java.util.ArrayList;

public interface OnGetVehiclesResultListener {
    void onGetVehiclesFinished(ArrayList<Vehicle> vehicle);
}
