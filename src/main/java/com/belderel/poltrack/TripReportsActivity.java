/*
 * Shows a vehicle's trip reports for a chosen date range, with total travel time, rest time and
 * distance. The vehicles and user arrive as intent extras, and the vehicles fill a spinner whose
 * first entry is a "Select" placeholder. Two buttons hold the From and To dates as text, and a
 * shared date picker writes to whichever button was tapped last. Tapping the show button parses
 * both dates, builds a repository with this activity as listener, and asks it for reports. The
 * results come back through onGetTripReportsFinished, which fills an expandable list (at most one
 * group open) and computes the totals.
 */
package com.belderel.poltrack;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belderel.poltrack.businesslogic.Settings;
import com.belderel.poltrack.businesslogic.TripReport;
import com.belderel.poltrack.businesslogic.User;
import com.belderel.poltrack.businesslogic.Vehicle;
import com.belderel.poltrack.dataaccess.TripReportsRepository;
import com.belderel.poltrack.intefaces.ITripReportsRepository;
import com.belderel.poltrack.intefaces.OnGetTripReportsResultListener;
import com.belderel.poltrack.ui.TripDetailsListViewAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TripReportsActivity extends BaseActivity implements View.OnTouchListener,
        View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener,
        ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupExpandListener,
        OnGetTripReportsResultListener
{

    /**
     * Read from the "mUser" extra and passed unchanged to every repository query.
     */
    private User mUser;

    private Button mFromDateButton;
    private Button mToDateButton;
    private TextView mTravelTimeTextView;
    private TextView mRestTimeTextView;
    private TextView mDistanceTextView;
    private ExpandableListView mListView;
    private Button mShowTripDetailsButton;

    /**
     * The date button the picker's result is written to; set just before the dialog is shown and
     * read back in onDateSet.
     */
    private Button mClickedDateButton;
    /**
     * End of the last queried range (To day at 23:59:59), kept for getTotalRestTime, which needs
     * it to close the gap after the last report.
     */
    Date mToDate;

    private Spinner mVehiclesSpinner;
    private ArrayList<Vehicle> mVehicles;
    /**
     * Stays null until a spinner entry matches a vehicle name; getTripReports does nothing while
     * it is null.
     */
    private Vehicle mSelectedVehicle = null;
    ArrayAdapter<String> mVehiclesSpinnerAdapter;

    private TripDetailsListViewAdapter mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_reports);

        // Both extras are needed before setupControls, which iterates mVehicles to fill the
        // spinner.
        mUser = (User)getIntent().getExtras().get("mUser");
        mVehicles = getIntent().getParcelableArrayListExtra("mVehicles");

        setupControls();
        setupActionBar();
        // An open date picker outlives a recreation, so the button it writes on is restored too.
        if (savedInstanceState != null) {
            mClickedDateButton = (Button) findViewById(savedInstanceState.getInt("mClickedDateButton"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is saved, so the same button can be found again in the recreated layout.
        if (mClickedDateButton != null) {
            outState.putInt("mClickedDateButton", mClickedDateButton.getId());
        }
    }

    private void setupControls() {
        // Vehicles spinner
        mVehiclesSpinner = (Spinner) findViewById(R.id.vehiclesSpinner);

        // Position 0 is the placeholder, so each vehicle's spinner position is its list index plus
        // one.
        ArrayList<String> vehiclesStrings = new ArrayList<>(mVehicles.size() + 1);
        // Add "Select" string first
        vehiclesStrings.add(getResources().getString(R.string.activity_history_spinner_select_text));
        for (Vehicle vehicle : mVehicles) {
            vehiclesStrings.add(vehicle.getName());
        }
        mVehiclesSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, vehiclesStrings);
        mVehiclesSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mVehiclesSpinner.setAdapter(mVehiclesSpinnerAdapter);
        mVehiclesSpinner.setOnItemSelectedListener(this);
        mVehiclesSpinner.setOnTouchListener(this);

        // Dates
        mFromDateButton = (Button) findViewById(R.id.fromDateButton);
        mFromDateButton.setOnClickListener(this);

        mToDateButton = (Button) findViewById(R.id.toDateButton);
        mToDateButton.setOnClickListener(this);

        // Durations
        mTravelTimeTextView = (TextView) findViewById(R.id.travelTimeTextView);
        mRestTimeTextView = (TextView) findViewById(R.id.restTimeTextView);
        mDistanceTextView = (TextView) findViewById(R.id.distanceTextView);

        // Show trip details button
        mShowTripDetailsButton = (Button) findViewById(R.id.showTripDetailsButton);
        mShowTripDetailsButton.setOnClickListener(this);

        // List view
        mListView = (ExpandableListView) findViewById(R.id.tripReportsListView);
        mListView.setGroupIndicator(getResources().getDrawable(android.R.color.transparent));
        mListView.setChildDivider(getResources().getDrawable(android.R.color.transparent));
        mListView.setOnChildClickListener(this);
        mListView.setOnGroupExpandListener(this);

        // Set default date range
        Date currentDate = new Date();
        SimpleDateFormat localDateFormat = new SimpleDateFormat(Settings.localDateFormattingString, Locale.getDefault());
        localDateFormat.setTimeZone(TimeZone.getDefault());
        String currentDateString = localDateFormat.format(currentDate);

        mToDateButton.setText(currentDateString);
        mFromDateButton.setText(currentDateString);
    }

    /**
     * Shows the up arrow and hides the app icon; the arrow arrives in onOptionsItemSelected as
     * android.R.id.home.
     */
    private void setupActionBar() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.trip_reports, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The up arrow closes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * The spinner's text list is rebuilt from mVehicles each time a finger lifts off it, so the
     * drop-down reflects the list's current contents.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // refresh list of vehicles in vehicle spinner
        if (view == mVehiclesSpinner && event.getAction() == MotionEvent.ACTION_UP) {
            ArrayList<String> vehiclesStrings = new ArrayList<String>(mVehicles.size() + 1);
            vehiclesStrings.add(getResources().getString(R.string.activity_history_spinner_select_text));
            for (Vehicle vehicle : mVehicles) {
                vehiclesStrings.add(vehicle.getName());
            }
            // The adapter's items are replaced in place, so the spinner keeps its selection.
            mVehiclesSpinnerAdapter.clear();
            mVehiclesSpinnerAdapter.addAll(vehiclesStrings);
        }
        // Returning false leaves the touch unconsumed, so the spinner still opens its drop-down.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Both date buttons share one picker dialog; recording which one was tapped is what lets
        // onDateSet know where to write.
        switch (v.getId()) {
            case R.id.fromDateButton:
                mClickedDateButton = mFromDateButton;
                showDatePickerDialog();
                break;
            case R.id.toDateButton:
                mClickedDateButton = mToDateButton;
                showDatePickerDialog();
                break;
            case R.id.showTripDetailsButton:
                getTripReports();
                break;
        }
    }

    /**
     * Runs only when a vehicle is selected; otherwise the tap has no effect and no progress bar
     * appears.
     */
    private void getTripReports() {
        if (mSelectedVehicle != null) {
            super.showProgressBar();

            // Prepare filter values
            Date fromDate = null;
            Date toDate = null;

            SimpleDateFormat localDateTimeFormat = new SimpleDateFormat(Settings.localDateTimeFormattingString, Locale.getDefault());
            localDateTimeFormat.setTimeZone(TimeZone.getDefault());
            // The button text plus a time must parse with the local date-time pattern; if parsing
            // fails, the bounds parsed so far stay null and are still passed to the repository.
            try {
                fromDate = localDateTimeFormat.parse(mFromDateButton.getText() + " " + "00:00:00");
                toDate = localDateTimeFormat.parse(mToDateButton.getText() + " " + "23:59:59");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Must be set before the results arrive, because getTotalRestTime reads it when
            // handling the last report.
            mToDate = toDate;

            // The activity is the repository's listener, so results come back through
            // onGetTripReportsFinished.
            ITripReportsRepository tripReportsRepository = new TripReportsRepository(this);
            tripReportsRepository.getTripReports(mUser, mSelectedVehicle, fromDate, toDate);
        }
    }

    @Override
    public void onGetTripReportsFinished(ArrayList<TripReport> tripReports) {
        super.hideProgresBar();
        mListAdapter = new TripDetailsListViewAdapter(this, tripReports);
        mListView.setAdapter(mListAdapter);

        // Update totals
        mTravelTimeTextView.setText(getTotalTravelTime(tripReports));
        mRestTimeTextView.setText(getTotalRestTime(tripReports));
        // The sum is rounded to two decimals using the default locale, e.g. 3.456 + 1.2 = 4.656
        // shows as "4.66 km".
        String totalTravelDistance = String.format("%.2f", getTotalTravelDistance(tripReports));
        mDistanceTextView.setText(String.format("%s km", totalTravelDistance));
    }

    /**
     * Adds Double.valueOf of each report's distance; an empty list gives 0.0.
     */
    private double getTotalTravelDistance(ArrayList<TripReport> tripReports) {
        double totalTravelDistance = 0.0;
        for (TripReport tripReport : tripReports) {
            totalTravelDistance += Double.valueOf(tripReport.getDistance());
        }
        return totalTravelDistance;
    }

    /**
     * Adds up begin-to-end spans in milliseconds, parsing both ends in GMT; the absolute value
     * keeps the order of the two ends from mattering.
     */
    private String getTotalTravelTime(ArrayList<TripReport> tripReports) {
        double totalTripTimeInterval = 0.0;
        long interval;
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat(Settings.localDateTimeFormattingString, Locale.getDefault());
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            for (TripReport tripReport : tripReports) {
                Date dateStart =  dateTimeFormat.parse(tripReport.getDatetimeBegin());
                Date dateEnd =  dateTimeFormat.parse(tripReport.getDatetimeEnd());
                interval = Math.abs(dateStart.getTime() - dateEnd.getTime());
                totalTripTimeInterval += interval;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        totalTripTimeInterval = totalTripTimeInterval / 1000; // from milliseconds to seconds
        int totalTripHours, totalTripMinutes, totalTripSeconds;
        // The cast binds before the division, so these are integer divisions: 5025000 ms gives
        // 5025 s, hours 5025/3600 = 1, minutes (5025 - 3600)/60 = 23, seconds 5025 - 3600 - 1380 =
        // 45, giving "01:23:45".
        totalTripHours = (int)totalTripTimeInterval / 3600;
        totalTripMinutes = (int)(totalTripTimeInterval - totalTripHours * 60 * 60) / 60;
        totalTripSeconds = (int)(totalTripTimeInterval - totalTripHours * 60 * 60 - totalTripMinutes * 60);
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", totalTripHours, totalTripMinutes, totalTripSeconds);
    }

    /**
     * Rest time is every gap not covered by a trip: from each report's end to the next report's
     * begin, from the last report's end to the close of the range, and from midnight to the first
     * report's begin.
     */
    private String getTotalRestTime(ArrayList<TripReport> tripReports) {
        double totalStoppageTimeInterval = 0.0;
        long interval;
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat(Settings.localDateTimeFormattingString, Locale.getDefault());
        try {
            for (int i = 0; i < tripReports.size(); i++) {
                TripReport tripReport = tripReports.get(i);
                TripReport nexttripReport = null;
                // The next report is the one right after this one in list order, so the list is
                // expected in time order.
                if (tripReports.size() > tripReports.indexOf(tripReport) + 1) {
                    nexttripReport = tripReports.get(tripReports.indexOf(tripReport) + 1);
                }
                if (nexttripReport == null) {
                    // for last report compare end datetime with system datetime
                    nexttripReport = new TripReport();

                    // If today is selected day in search filter TO date, use current system datetime
                    Calendar todayCalendar = Calendar.getInstance();
                    todayCalendar.setTime(new Date());
                    Calendar otherDayCalendar = Calendar.getInstance();
                    otherDayCalendar.setTime(mToDate);
                    // Day-of-year alone would do, but the year check keeps the same day in
                    // different years apart.
                    boolean sameDay = (todayCalendar.get(Calendar.YEAR) == otherDayCalendar.get(Calendar.YEAR) &&
                            todayCalendar.get(Calendar.MONTH) == otherDayCalendar.get(Calendar.MONTH) &&
                            todayCalendar.get(Calendar.DAY_OF_YEAR) == otherDayCalendar.get(Calendar.DAY_OF_YEAR));

                    if (sameDay) {
                        // If the To date is today, the last rest runs up to now, not to the end of
                        // a day that has not finished.
                        nexttripReport.setDatetimeBegin(dateTimeFormat.format(new Date()));
                    } else {
                        // if today is not selected as a TO date in search, use last second of a day instead
                        otherDayCalendar.set(Calendar.HOUR_OF_DAY, 23);
                        otherDayCalendar.set(Calendar.MINUTE, 59);
                        otherDayCalendar.set(Calendar.SECOND, 59);
                        nexttripReport.setDatetimeBegin(dateTimeFormat.format(otherDayCalendar.getTime()));
                    }
                }
                Date dateStart =  dateTimeFormat.parse(tripReport.getDatetimeEnd());
                Date dateEnd =  dateTimeFormat.parse(nexttripReport.getDatetimeBegin());
                interval = Math.abs(dateStart.getTime() - dateEnd.getTime());
                totalStoppageTimeInterval += interval;
            }

            // Add time from start of the day until the first report
            if (!tripReports.isEmpty()) {
                TripReport tripReport = tripReports.get(0);
                Date datetimebegin = dateTimeFormat.parse(tripReport.getDatetimeBegin());
                // Moves the first report's begin to midnight of the same day, so the difference is
                // the time before the first trip.
                Calendar cal = Calendar.getInstance();
                cal.setTime(datetimebegin);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                cal.getTime();
                interval = Math.abs(cal.getTimeInMillis() - datetimebegin.getTime());
                totalStoppageTimeInterval += interval;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        totalStoppageTimeInterval = totalStoppageTimeInterval / 1000; // from milliseconds to seconds
        int totalStoppageHours, totalStoppageMinutes, totalStoppageSeconds;
        // Same integer split into hours, minutes and seconds as in getTotalTravelTime.
        totalStoppageHours = (int)totalStoppageTimeInterval / 3600;
        totalStoppageMinutes = (int)(totalStoppageTimeInterval - totalStoppageHours * 60 * 60) / 60;
        totalStoppageSeconds = (int)(totalStoppageTimeInterval - totalStoppageHours * 60 * 60 - totalStoppageMinutes * 60);
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", totalStoppageHours, totalStoppageMinutes, totalStoppageSeconds);
    }

    /**
     * Tapping a detail row closes its group; returning true marks the click as handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition
            , long id) {
        mListView.collapseGroup(groupPosition);
        return true;
    }

    /**
     * The vehicle is found by comparing names with the spinner text at this position; if two
     * vehicles share a name, the first one wins.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // get selected vehicle object
        for (Vehicle vehicle : mVehicles) {
            // The placeholder at position 0 matches only if a vehicle has that same name;
            // otherwise the earlier selection stays in place.
            if (vehicle.getName().equals(mVehiclesSpinnerAdapter.getItem(position))) {
                mSelectedVehicle = vehicle;
                break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

    /**
     * The fragment manager re-creates the dialog after a configuration change, which is why
     * mClickedDateButton is saved and restored.
     */
    private void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerDialogFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int day) {
        // monthOfYear is zero-based, so 0 becomes "01"; the text is year-month-day with
        // zero-padded month and day.
        mClickedDateButton.setText(String.format(Locale.getDefault(), "%02d-%02d-%02d", year, monthOfYear + 1, day));
    }

    /**
     * Simple dialog fragment to display date picker dialog
     */
    public static class DatePickerDialogFragment extends DialogFragment {

        /**
         * Opens on today's date and casts the host activity to the date listener, so the host must
         * implement OnDateSetListener.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog
            return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener)getActivity(), year, month, day);
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // The adapter is asked for this group's view with no view to reuse, and the dots label in
        // its holder is hidden.
        View v = mListAdapter.getGroupView(groupPosition, true, null, mListView);
        TripDetailsListViewAdapter.GroupViewHolder holder = (TripDetailsListViewAdapter.GroupViewHolder) v.getTag();
        holder.dotsTextView.setVisibility(View.GONE);

        // Collapsing every other group keeps at most one group open at a time.
        for (int i = 0; i < mListAdapter.getGroupCount(); i++) {
            if (i != groupPosition) {
                mListView.collapseGroup(i);
            }
        }
    }

}
