/*
 * Stand-in for osmbonuspack's MapEventsReceiver, which no registry here serves: receives the taps
 * that a MapEventsOverlay hands on, as the GeoPoint under the finger.
 */
package org.osmdroid.bonuspack.overlays;

import org.osmdroid.util.GeoPoint;

public interface MapEventsReceiver {
	boolean singleTapConfirmedHelper(GeoPoint p);

	boolean longPressHelper(GeoPoint p);
}
