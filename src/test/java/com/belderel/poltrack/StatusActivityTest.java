/*
 * Tests the map screen that sign-in opens: vehicle markers and name labels, the sliding vehicle
 * list, following one vehicle, marker info windows, and the timed refresh against the server's
 * data file. The helpers read the map's overlays, each marker's icon resource and the info
 * window's text; the refresh test edits the shared data file and restores it in finally, so other
 * tests see the sample data again.
 */
package com.belderel.poltrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belderel.poltrack.businesslogic.MapManager;
import com.belderel.poltrack.businesslogic.Settings;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {

	private static MapView map(StatusActivity status) {
		return status.findViewById(R.id.mapview);
	}

	/**
	 * Collects only Marker overlays, in overlay order, and skips the other overlays; SignInTest
	 * uses it too.
	 */
	static List<Marker> markers(StatusActivity status) {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : map(status).getOverlays()) {
			if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		return markers;
	}

	private static int iconId(Marker marker) {
		// osmdroid keeps the icon in mIcon, read here by reflection, and getCreatedFromResId gives
		// the drawable resource it was built from.
		Drawable icon = ReflectionHelpers.getField(marker, "mIcon");
		return shadowOf(icon).getCreatedFromResId();
	}

	/** The text of the vehicle info window open on the map, or null when none is. */
	private static String infoWindowText(StatusActivity status, int id) {
		// Info window views are part of the map only while a window is open, so a missing view
		// means none is.
		TextView view = map(status).findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	@Test
	public void openingShowsEveryVehicleOnTheMapAndInTheList() throws Exception {
		StatusActivity status = Host.signIn("demo", "demo123");
		List<Marker> markers = markers(status);
		// three vehicle markers, then a name label above each
		assertEquals(6, markers.size());
		// Icons follow each vehicle's state: the second vehicle shows the off icon, matching the
		// ic_state_off in its list row.
		assertEquals(R.drawable.ic_marker_on, iconId(markers.get(0)));
		assertEquals(R.drawable.ic_marker_off, iconId(markers.get(1)));
		assertEquals(R.drawable.ic_marker_on, iconId(markers.get(2)));
		assertEquals(new GeoPoint(52.2210, 20.9800), markers.get(0).getPosition());
		// The first label sits on the first vehicle's position.
		assertEquals(markers.get(0).getPosition(), markers.get(3).getPosition());
		for (int i = 0; i < 3; i++) {
			// The map's visible box holds every vehicle marker, so the view was fitted to them.
			assertTrue(map(status).getBoundingBox().contains(markers.get(i).getPosition()));
		}

		ListView list = status.findViewById(R.id.vehiclesListView);
		assertEquals(3, list.getAdapter().getCount());
		// The adapter builds row 1 directly, without laying out the list.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Truck KR 5678", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
		assertEquals("Otwock, Armii Krajowej 3", ((TextView) row.findViewById(R.id.adressTextView)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.dateTextView)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(R.drawable.ic_state_off, shadowOf(((android.widget.ImageView) row.findViewById(R.id.ignitionImageView)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void nameLabelsStayOffWhenHelpOptionIsOff() throws Exception {
		// isShowingName false is what the help switch saves; commit makes it visible before
		// sign-in.
		RuntimeEnvironment.getApplication().getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit()
				.putBoolean("isShowingName", false).commit();
		StatusActivity status = Host.signIn("demo", "demo123");
		assertEquals(3, markers(status).size());
	}

	@Test
	public void listPanelSlidesUpAndDown() throws Exception {
		StatusActivity status = Host.signIn("demo", "demo123");
		View panel = status.findViewById(R.id.listViewLayout);
		View showButton = status.findViewById(R.id.showVehiclesListButton);
		View hideButton = status.findViewById(R.id.hideVehiclesListButton);
		// The panel starts hidden but laid out, as INVISIBLE.
		assertEquals(View.INVISIBLE, panel.getVisibility());

		showButton.performClick();
		// The looper runs past the slide time plus 100 ms, so the animation's end handling has
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Settings.getVehiclesListLiewAscendingDescendingTimeMilliSec() + 100));
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The show button hides while the panel is up, and the hide button is usable.
		assertEquals(View.INVISIBLE, showButton.getVisibility());
		assertTrue(hideButton.isEnabled());

		hideButton.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Settings.getVehiclesListLiewAscendingDescendingTimeMilliSec() + 100));
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertEquals(View.VISIBLE, showButton.getVisibility());
	}

	@Test
	public void tappingAVehicleInTheListFollowsItUntilShowAll() throws Exception {
		StatusActivity status = Host.signIn("demo", "demo123");
		ListView list = status.findViewById(R.id.vehiclesListView);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Runs the work that the click posted before the map is read.
		shadowOf(Looper.getMainLooper()).idle();

		List<Marker> markers = markers(status);
		// Following one vehicle leaves just its marker, with no name label.
		assertEquals(1, markers.size());
		GeoPoint van = new GeoPoint(52.2210, 20.9800);
		assertEquals(van, markers.get(0).getPosition());
		// The map centre is within 1000 micro-degrees, 0.001 of a degree, of the van.
		assertEquals(van.getLatitudeE6(), map(status).getMapCenter().getLatitudeE6(), 1000);
		assertEquals(van.getLongitudeE6(), map(status).getMapCenter().getLongitudeE6(), 1000);
		assertTrue(markers.get(0).isInfoWindowOpen());
		assertEquals("Van WX 1234", infoWindowText(status, R.id.nameTextView));
		assertEquals("Warszawa, Grojecka 100", infoWindowText(status, R.id.adressTextView));
		// the server's 45.2 is shown without its fraction
		assertEquals("45 km/h", infoWindowText(status, R.id.speedTextView));
		assertNotNull(infoWindowText(status, R.id.dateTextView));

		status.findViewById(R.id.showAllVehiclesButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, markers(status).size());
		// Show all brings back all six markers and closes the info window.
		assertNull(infoWindowText(status, R.id.nameTextView));
		// each redraw's location overlay replaces the last one's location updates
		LocationManager location = (LocationManager) status.getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, shadowOf(location).getLocationRequests(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void tappingAMarkerOpensItsInfoWindowAndTappingTheMapClosesIt() throws Exception {
		StatusActivity status = Host.signIn("demo", "demo123");
		MapView map = map(status);
		Marker truck = markers(status).get(1);
		Point p = map.getProjection().toPixels(truck.getPosition(), null);

		// Tapped 5 pixels above the projected point, which still hits the marker.
		Host.tap(map, p.x, p.y - 5);
		assertTrue(truck.isInfoWindowOpen());
		// MapManager tracks the open window and its vehicle; it is read from the private
		// mMapManager field.
		MapManager manager = ReflectionHelpers.getField(status, "mMapManager");
		assertTrue(manager.isInfoWindowShown());
		assertEquals("Truck KR 5678", manager.getInfoWindowVehicle().getName());
		assertEquals("Truck KR 5678", infoWindowText(status, R.id.nameTextView));
		assertEquals("0 km/h", infoWindowText(status, R.id.speedTextView));

		// A tap in the corner, away from any marker, closes the window.
		Host.tap(map, 5, 5);
		assertFalse(truck.isInfoWindowOpen());
		assertNull(infoWindowText(status, R.id.nameTextView));
	}

	@Test
	public void refreshShowsNewPositionsKeepsFollowingAndStopsWhenLeaving() throws Exception {
		// The data file is shared by every test in the JVM, so its bytes are kept and written back
		// in finally.
		Path data = Host.serverData();
		byte[] original = Files.readAllBytes(data);
		try {
			StatusActivity status = Host.signIn("demo", "demo123");
			ListView list = status.findViewById(R.id.vehiclesListView);
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			// Appends a row that gives the followed vehicle a new position and place; only the
			// values asserted below are relied on.
			Files.write(data, "pos\t1\t0\t52.3000\t21.1000\tt\t30\t10200.0\tZabki, Nowa 1\n".getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.APPEND);

			// Advancing by one refresh period fires the timer; the reply then comes on another
			// thread, so the place is polled.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Settings.getVehiclesRefreshRateMilliSec()));
			Host.idleUntil(() -> "Zabki, Nowa 1".equals(
					((com.belderel.poltrack.businesslogic.Vehicle) list.getAdapter().getItem(0)).getPlace()));
			List<Marker> markers = markers(status);
			assertEquals(1, markers.size());
			assertEquals(new GeoPoint(52.3000, 21.1000), markers.get(0).getPosition());
			assertEquals("Zabki, Nowa 1", infoWindowText(status, R.id.adressTextView));
			// Row 0 stays checked, so the refresh kept following the same vehicle.
			assertEquals(0, list.getCheckedItemPosition());

			// Pausing should stop the refresh: the data is restored and two refresh periods pass,
			// with a sleep and an idle to give any stray request time to land.
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(status);
			Files.write(data, original);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * Settings.getVehiclesRefreshRateMilliSec()));
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			// The place is still the appended one, so no refresh was applied after the pause.
			assertEquals("Zabki, Nowa 1", ((com.belderel.poltrack.businesslogic.Vehicle) list.getAdapter().getItem(0)).getPlace());
		} finally {
			Files.write(data, original);
		}
	}
}
