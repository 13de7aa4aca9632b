package com.belderel.poltrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TripReportsTest {

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static TripReportsActivity openReports() throws Exception {
		return (TripReportsActivity) Host.fromMenu(Host.signIn("demo", "demo123"), R.id.reportsButton);
	}

	/** Taps the date button, picks the day in the dialog it opens and confirms. */
	private static void pickDate(TripReportsActivity reports, int buttonId, Calendar day) {
		reports.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		confirm(day);
	}

	/** Picks the day in the open date picker and confirms. */
	private static void confirm(Calendar day) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String format(Calendar day) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime());
	}

	@Test
	public void datesStartTodayAndThePickerWritesOnTheButtonThatOpenedIt() throws Exception {
		TripReportsActivity reports = openReports();
		Spinner spinner = reports.findViewById(R.id.vehiclesSpinner);
		assertEquals(4, spinner.getAdapter().getCount());
		assertEquals("Select vehicle", spinner.getAdapter().getItem(0));
		assertEquals("Truck KR 5678", spinner.getAdapter().getItem(2));
		String today = format(Calendar.getInstance());
		assertEquals(today, text(reports.getWindow().getDecorView(), R.id.fromDateButton));
		assertEquals(today, text(reports.getWindow().getDecorView(), R.id.toDateButton));

		Calendar day = Calendar.getInstance();
		day.set(2026, Calendar.JANUARY, 5);
		pickDate(reports, R.id.toDateButton, day);
		assertEquals("2026-01-05", text(reports.getWindow().getDecorView(), R.id.toDateButton));
		assertEquals(today, text(reports.getWindow().getDecorView(), R.id.fromDateButton));

		// the screen is recreated, as on rotation, while the picker is open
		ActivityController<TripReportsActivity> controller = Robolectric.buildActivity(TripReportsActivity.class, reports.getIntent()).setup();
		controller.get().findViewById(R.id.fromDateButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		confirm(day);
		assertEquals("2026-01-05", text(controller.get().getWindow().getDecorView(), R.id.fromDateButton));
	}

	@Test
	public void showListsTheTripsOfTheChosenDaysWithTotals() throws Exception {
		TripReportsActivity reports = openReports();
		Calendar threeDaysAgo = Calendar.getInstance();
		threeDaysAgo.add(Calendar.DAY_OF_MONTH, -3);
		pickDate(reports, R.id.fromDateButton, threeDaysAgo);
		Spinner spinner = reports.findViewById(R.id.vehiclesSpinner);
		spinner.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		// opening the spinner again keeps the chosen vehicle
		Host.tap(spinner, 5, 5);

		reports.findViewById(R.id.showTripDetailsButton).performClick();
		assertEquals(View.VISIBLE, reports.findViewById(R.id.progressBar).getVisibility());
		ExpandableListView list = reports.findViewById(R.id.tripReportsListView);
		Host.idleUntil(() -> list.getExpandableListAdapter() != null);
		assertEquals(View.GONE, reports.findViewById(R.id.progressBar).getVisibility());

		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(3, adapter.getGroupCount());
		View first = adapter.getGroupView(0, false, null, list);
		assertTrue(text(first, R.id.departureTextView).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("01:00:00", text(first, R.id.travelTimeTextView));
		assertEquals("32.50 km", text(first, R.id.distanceTextView));
		assertEquals("15:40:00", text(first, R.id.restTimeTextView));
		assertEquals(text(first, R.id.arrivalTextView).substring(0, 10), text(first, R.id.dateChangeTextView));
		assertEquals(View.VISIBLE, adapter.getGroupView(2, false, null, list).findViewById(R.id.dateChangeTextView).getVisibility());

		assertEquals("03:00:00", text(reports.getWindow().getDecorView(), R.id.travelTimeTextView));
		assertEquals("97.50 km", text(reports.getWindow().getDecorView(), R.id.distanceTextView));
		String rest = text(reports.getWindow().getDecorView(), R.id.restTimeTextView);
		assertTrue(rest, Integer.parseInt(rest.substring(0, rest.indexOf(':'))) >= 38);

		list.expandGroup(0);
		View child = adapter.getChildView(0, 0, true, null, list);
		assertEquals("Warszawa, Marszalkowska 10", text(child, R.id.fromTextView));
		assertEquals("Otwock, Armii Krajowej 3", text(child, R.id.toTextView));
		assertEquals("none", text(child, R.id.driverNameTextView));
		list.expandGroup(1);
		assertFalse(list.isGroupExpanded(0));
		assertTrue(list.isGroupExpanded(1));

		int childPosition = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		list.performItemClick(adapter.getChildView(1, 0, true, null, list), childPosition, 1);
		assertFalse(list.isGroupExpanded(1));
	}

	@Test
	public void showWithoutAVehicleDoesNothing() throws Exception {
		TripReportsActivity reports = openReports();
		// opening the spinner chooses no vehicle
		Spinner spinner = reports.findViewById(R.id.vehiclesSpinner);
		Host.tap(spinner, 5, 5);
		assertEquals("Select vehicle", spinner.getSelectedItem());
		reports.findViewById(R.id.showTripDetailsButton).performClick();
		assertEquals(View.GONE, reports.findViewById(R.id.progressBar).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((ExpandableListView) reports.findViewById(R.id.tripReportsListView)).getExpandableListAdapter());
	}
}
