/*
 * Stand-in for osmbonuspack's MapEventsOverlay, which no registry here serves: an invisible
 * osmdroid overlay that hands a single tap and a long press on the map to its receiver.
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class MapEventsOverlay extends Overlay {

	private final MapEventsReceiver mReceiver;

	public MapEventsOverlay(Context context, MapEventsReceiver receiver) {
		super(context);
		mReceiver = receiver;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		return mReceiver.singleTapConfirmedHelper(pointUnder(e, mapView));
	}

	@Override
	public boolean onLongPress(MotionEvent e, MapView mapView) {
		return mReceiver.longPressHelper(pointUnder(e, mapView));
	}

	private static GeoPoint pointUnder(MotionEvent e, MapView mapView) {
		return (GeoPoint) mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
	}
}
