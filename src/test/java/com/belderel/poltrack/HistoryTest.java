/*
 * Drives the history screen after sign-in and the menu: picks a vehicle in the spinner, taps the
 * 12, 24 and 48 hour buttons and checks the summary fields, then opens the history map and checks
 * its route, markers and a stop's info window. Requests go to the tracking server that Host
 * starts, so the helpers wait on the progress bar, not on a fixed delay.
 */
package com.belderel.poltrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * Pattern of a yyyy-MM-dd HH:mm:ss timestamp; only the shape is checked, not the values.
	 */
	private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static HistoryActivity openHistory() throws Exception {
		return (HistoryActivity) Host.fromMenu(Host.signIn("demo", "demo123"), R.id.historyButton);
	}

	private static void choose(HistoryActivity history, int position) {
		((Spinner) history.findViewById(R.id.vehiclesSpinner)).setSelection(position);
		// Runs the posted work so the selection's listener has acted before the caller checks the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void fetch(HistoryActivity history, int buttonId) throws Exception {
		history.findViewById(buttonId).performClick();
		// The bar shows right after the tap, so a request is in flight; waiting for it to hide
		// means the reply was handled.
		assertEquals(View.VISIBLE, history.findViewById(R.id.progressBar).getVisibility());
		Host.idleUntil(() -> history.findViewById(R.id.progressBar).getVisibility() == View.GONE);
	}

	@Test
	public void spanButtonsShowTheChosenVehiclesSummary() throws Exception {
		HistoryActivity history = openHistory();
		Spinner spinner = history.findViewById(R.id.vehiclesSpinner);
		// Four items: the Select vehicle prompt at position 0 and three vehicles after it.
		assertEquals(4, spinner.getAdapter().getCount());
		assertEquals("Select vehicle", spinner.getAdapter().getItem(0));
		assertEquals("Car PO 9012", spinner.getAdapter().getItem(3));

		history.findViewById(R.id.hours12Button).performClick();
		// With the prompt selected a span tap starts no request: the bar stays hidden and the
		// distance stays empty.
		assertEquals(View.GONE, history.findViewById(R.id.progressBar).getVisibility());
		assertEquals("", text(history, R.id.distanceTextView));

		choose(history, 1);
		int[] buttons = { R.id.hours12Button, R.id.hours24Button, R.id.hours48Button };
		// Expected distance per span, as text with two decimals and a km suffix.
		String[] distances = { "52.50 km", "70.00 km", "105.00 km" };
		for (int i = 0; i < buttons.length; i++) {
			fetch(history, buttons[i]);
			assertEquals("Van WX 1234", text(history, R.id.vehicleNameTextView));
			assertEquals(distances[i], text(history, R.id.distanceTextView));
			assertTrue(text(history, R.id.datetimeBeginTextView).matches(TIME));
			assertTrue(text(history, R.id.datetimeEndTextView).matches(TIME));
			assertEquals(View.VISIBLE, history.findViewById(R.id.distanceImageView).getVisibility());
		}

		choose(history, 2);
		// Choosing another vehicle clears the last summary and hides the distance icon as
		// INVISIBLE, not GONE.
		assertEquals("", text(history, R.id.vehicleNameTextView));
		assertEquals("", text(history, R.id.distanceTextView));
		assertEquals(View.INVISIBLE, history.findViewById(R.id.distanceImageView).getVisibility());
	}

	@Test
	public void aSpanWithNoStopGivesItsDistanceAndEnd() throws Exception {
		HistoryActivity history = openHistory();
		choose(history, 3);
		fetch(history, R.id.hours12Button);
		assertEquals("300.00 km", text(history, R.id.distanceTextView));
		assertTrue(text(history, R.id.datetimeEndTextView).matches(TIME));
	}

	@Test
	public void historyMapDrawsRouteStartStopAndStops() throws Exception {
		HistoryActivity history = openHistory();
		choose(history, 1);
		fetch(history, R.id.hours12Button);
		history.findViewById(R.id.showHistoryOnMapButton).performClick();
		Activity historyMap = Host.next(history);
		assertTrue(historyMap instanceof HistoryMapActivity);
		MapView map = historyMap.findViewById(R.id.mapview);

		Polyline route = null;
		List<Marker> markers = new ArrayList<Marker>();
		// Overlays are walked in map order; the last Polyline is kept as the route, and the
		// markers keep their order.
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof Polyline) {
				route = (Polyline) overlay;
			} else if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		assertEquals(11, route.getPoints().size());
		// Expected marker icons in overlay order: one at the route's end, one at its start, then
		// two stops.
		int[] icons = { R.drawable.ic_marker_stop, R.drawable.ic_marker_start, R.drawable.ic_stop_marker, R.drawable.ic_stop_marker };
		assertEquals(icons.length, markers.size());
		for (int i = 0; i < icons.length; i++) {
			// The icon is read from osmdroid's mIcon field by reflection, and getCreatedFromResId
			// names the resource it was loaded from.
			Drawable icon = ReflectionHelpers.getField(markers.get(i), "mIcon");
			assertEquals(icons[i], shadowOf(icon).getCreatedFromResId());
		}
		assertEquals(route.getPoints().get(10), markers.get(0).getPosition());
		assertEquals(route.getPoints().get(0), markers.get(1).getPosition());
		assertEquals(new GeoPoint(52.0810, 21.0240), markers.get(2).getPosition());
		// Every route point lies inside the visible box, so the map was fitted to the route.
		for (GeoPoint point : route.getPoints()) {
			assertTrue(map.getBoundingBox().contains(point));
		}

		Marker stop = markers.get(2);
		// The info window view is absent until a marker is tapped.
		assertNull(map.findViewById(R.id.timeTextView));
		Point p = map.getProjection().toPixels(stop.getPosition(), null);
		Host.tap(map, p.x, p.y);
		assertTrue(stop.isInfoWindowOpen());
		// The stop's time field shows HH:mm:ss text, and both of its timestamps match TIME.
		assertEquals("04:15:00", ((TextView) map.findViewById(R.id.timeTextView)).getText().toString());
		assertTrue(((TextView) map.findViewById(R.id.dateDepartureTextView)).getText().toString().matches(TIME));
		assertTrue(((TextView) map.findViewById(R.id.dateArrivalTextView)).getText().toString().matches(TIME));
	}
}
