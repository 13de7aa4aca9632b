/*
 * Lets the user pick a vehicle and a time span, downloads that vehicle's history and shows its
 * summary, then opens it on a map. The user and vehicle list arrive as intent extras and fill a
 * spinner whose first entry is a placeholder. Picking an entry sets mSelectedVehicle and clears
 * the summary. A 12, 24 or 48 hour button converts hours to minutes and asks HistoryRepository for
 * the history. The repository answers asynchronously through onGetHistoryFinished, which stores
 * mHistory and fills the labels. The map button forwards user, vehicle and history to
 * HistoryMapActivity, but only after a span button was pressed for the current vehicle.
 */
package com.belderel.poltrack;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belderel.poltrack.businesslogic.History;
import com.belderel.poltrack.businesslogic.User;
import com.belderel.poltrack.businesslogic.Vehicle;
import com.belderel.poltrack.dataaccess.HistoryRepository;
import com.belderel.poltrack.intefaces.IHistoriesRepository;
import com.belderel.poltrack.intefaces.OnGetHistoryResultListener;

import java.util.ArrayList;

public class HistoryActivity extends BaseActivity implements ActionBar.TabListener, OnGetHistoryResultListener, View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnTouchListener
{
	private ArrayList<Vehicle> mVehicles;
	private User mUser;
	/**
	 * Stays null until a spinner entry whose text equals a vehicle name is picked; while null,
	 * onClick and onTabSelected ignore every input.
	 */
	private Vehicle mSelectedVehicle = null;
	/**
	 * Filled by onGetHistoryFinished and handed to the map screen by startHistoryMapActivity.
	 */
	private History mHistory = null;
	private ActionBar.Tab m12hoursTab;
	private ActionBar.Tab m24hoursTab;
	private ActionBar.Tab m48hoursTab;
	private Button mhours12Button;
	private Button mhours24Button;
	private Button mhours48Button;
	private Button mShowHistoryOnMapButton;
	private Spinner mVehiclesSpinner;
	private TextView mVehicleNameTextView;
	private TextView mDistanceTextView;
	private TextView mDatetimeBeginTextView;
	private TextView mDatetimeEndTextView;
	private ImageView mVehicleNameImageView;
	private ImageView mDistanceImageView;
	private ImageView mDatetimeBeginImageView;
	private ImageView mDatetimeEndImageView;
	/**
	 * Set by any span button and cleared on every spinner selection; the map button does nothing
	 * while it is false.
	 */
	private boolean isTimeSpanChoosen;
	ArrayAdapter<String> mVehiclesSpinnerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout and the intent extras are set before super.onCreate, and setupControls runs
		// only after it, because it needs both the views and mVehicles.
		setContentView(R.layout.activity_history);

		// The keys mUser and mVehicles must match what the starting activity put into the extras
		// bundle; getExtras is assumed to be non-null.
		mUser = (User)getIntent().getExtras().get("mUser");
		mVehicles = getIntent().getParcelableArrayListExtra("mVehicles");
		
		super.onCreate(savedInstanceState);
		setupControls();
		setupActionBar();
	}

	/***
	 * Connect to the widgets from the layout, set their behaviour and prepare them for use.
	 */
	protected void setupControls() 
	{
		mShowHistoryOnMapButton = (Button)findViewById(R.id.showHistoryOnMapButton);
		mShowHistoryOnMapButton.setOnClickListener(this);
		
		mVehicleNameTextView = (TextView)findViewById(R.id.vehicleNameTextView);
		
		mDistanceTextView = (TextView)findViewById(R.id.distanceTextView);
		mDatetimeBeginTextView = (TextView)findViewById(R.id.datetimeBeginTextView);
		mDatetimeEndTextView = (TextView)findViewById(R.id.datetimeEndTextView);
		
		mVehiclesSpinner = (Spinner)findViewById(R.id.vehiclesSpinner);
		
		// Capacity is one more than the vehicle count because index 0 holds the placeholder
		// prompt, e.g. 3 vehicles give 4 entries and vehicle i sits at position i + 1.
		ArrayList<String> vehiclesStrings = new ArrayList<String>(mVehicles.size() + 1);
		vehiclesStrings.add(getResources().getString(R.string.activity_history_spinner_select_text)); // add to the first element
		
		for (Vehicle vehicle : mVehicles) 
		{
			vehiclesStrings.add(vehicle.getName());
		}
		
		mVehiclesSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, vehiclesStrings);
		mVehiclesSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mVehiclesSpinner.setAdapter(mVehiclesSpinnerAdapter);
		mVehiclesSpinner.setOnItemSelectedListener(this);
		// The touch listener rebuilds the adapter's items from mVehicles each time the spinner is
		// tapped.
		mVehiclesSpinner.setOnTouchListener(this);
		
		mhours12Button = (Button)findViewById(R.id.hours12Button);
		mhours12Button.setOnClickListener(this);
		
		mhours24Button = (Button)findViewById(R.id.hours24Button);
		mhours24Button.setOnClickListener(this);
		
		mhours48Button = (Button)findViewById(R.id.hours48Button);
		mhours48Button.setOnClickListener(this);
		
		mVehicleNameImageView = (ImageView)findViewById(R.id.vehicleNameImageView);
		mDistanceImageView = (ImageView)findViewById(R.id.distanceImageView);
		mDatetimeBeginImageView = (ImageView)findViewById(R.id.datetimeBeginImageView);
		mDatetimeEndImageView = (ImageView)findViewById(R.id.datetimeEndImageView);
	}

	/**
	 * Setup default ActionBar
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setupActionBar()
	{
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.history, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed = false;
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			consumed = true;
		}
		else
		{
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	/**
	 * Downloads history filtered by vehicle and time span from web service provided in repository
	 * @param time time in minutes for which histories should be downloaded
	 */
	private void getHistoriesFromRepository(int time)
	{
		// The progress bar shown here is hidden again in onGetHistoryFinished; each request builds
		// a new repository with this activity as its result listener.
		super.showProgressBar();
		IHistoriesRepository historiesRepository = new HistoryRepository(this);
		// time is in minutes, as computed by the callers, e.g. 12 * 60 = 720 for the 12 hour span.
		historiesRepository.getHistory(mUser, mSelectedVehicle, time);
	}

	/**
	 * Called with the downloaded History; shows its summary
	 */
	@Override
	public void onGetHistoryFinished(History history)
	{
		super.hideProgresBar();
		mHistory = history;
		// Only the icon labels change visibility; the text views below are overwritten with the
		// new values.
		setLabelsVisibility(View.VISIBLE); // when vehicle is selected show these labels
		mVehicleNameTextView.setText(mSelectedVehicle.getName());
		// String.format uses the default locale, so 12.3456 becomes "12.35 km", or "12,35 km"
		// where the comma is the decimal separator.
		mDistanceTextView.setText(String.format("%.2f", history.getTotalDistance()) + " km");
		mDatetimeBeginTextView.setText(history.getDatetimeBegin());
		mDatetimeEndTextView.setText(history.getDatetimeEnd());
	}

	/**
	 *	Start HistoryMapActivity to show history on the map
	 */
	private void startHistoryMapActivity(User user, ArrayList<Vehicle> vehicles, Vehicle vehicle)
	{
		Intent historyMapActivity = new Intent(this, HistoryMapActivity.class);

		// The keys mUser, mSelectedVehicle and mHistory are the ones HistoryMapActivity.onCreate
		// reads back.
		Bundle dataBundle = new Bundle();
		dataBundle.putParcelable("mUser", user);
		dataBundle.putParcelable("mSelectedVehicle", mSelectedVehicle);
		dataBundle.putParcelable("mHistory", mHistory);
		historyMapActivity.putExtras(dataBundle);
		startActivity(historyMapActivity);
	}

	//////////////////////////////////////////////////
	//// Listeners implementation ////
	//////////////////////////////////////////////////
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		// Without a selected vehicle the tab is ignored; the three tab fields are compared by
		// identity to choose the span.
		if (mSelectedVehicle != null)
		{
			if (tab == m12hoursTab)
			{
				getHistoriesFromRepository(12 * 60);
			}
				else if (tab == m24hoursTab)
			{
				getHistoriesFromRepository(24 * 60);
			}
			else if (tab == m48hoursTab)
			{
				getHistoriesFromRepository(48 * 60);
			}
		
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	//////////////////////////////////////////////////////////////////
	// Time span buttons click and show history on map button click
	//////////////////////////////////////////////////////////////////
	@Override
	public void onClick(View view)
	{
		// Without a selected vehicle none of the buttons, including the map button, has any
		// effect.
		if (mSelectedVehicle != null)
		{
			if (view == mhours12Button)
			{
				// The pressed button gets the selected drawable and the other two the plain one,
				// so exactly one span looks active.
				mhours12Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected_poltrack));
				mhours24Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_indicator_ab_poltrack));
				mhours48Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_indicator_ab_poltrack));
				
				// 12 hours = 720 minutes; 24 and 48 hours below give 1440 and 2880.
				getHistoriesFromRepository(12 * 60);
				// The flag is set as soon as the request is sent, not when onGetHistoryFinished
				// delivers the history.
				isTimeSpanChoosen = true;
			}
			else if (view == mhours24Button)
			{
				mhours24Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected_poltrack));
				mhours12Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_indicator_ab_poltrack));
				mhours48Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_indicator_ab_poltrack));
				
				getHistoriesFromRepository(24 * 60);
				isTimeSpanChoosen = true;
			}
			else if (view == mhours48Button)
			{
				mhours48Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected_poltrack));
				mhours12Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_indicator_ab_poltrack));
				mhours24Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_indicator_ab_poltrack));
				
				getHistoriesFromRepository(48 * 60);
				isTimeSpanChoosen = true;
			}
			else if (view == mShowHistoryOnMapButton && isTimeSpanChoosen)
			{
				startHistoryMapActivity(mUser, mVehicles, mSelectedVehicle);
			}
		}
	}

	/**
	 * When user touch spinner redraw it's content to update available vehicles list
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		if (view == mVehiclesSpinner)
		{
			// Rebuilding only on ACTION_UP does it once per tap rather than for every touch event.
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				// This list is built exactly as in setupControls; both must change together or the
				// spinner positions and vehicle names drift apart.
				ArrayList<String> vehiclesStrings = new ArrayList<String>(mVehicles.size() + 1);
				vehiclesStrings.add(getResources().getString(R.string.activity_history_spinner_select_text)); // add to the first element
				
				for (Vehicle vehicle : mVehicles)
				{
					vehiclesStrings.add(vehicle.getName());
				}
				
				// replaced in place, so the spinner keeps its selection
				mVehiclesSpinnerAdapter.clear();
				mVehiclesSpinnerAdapter.addAll(vehiclesStrings);
			}
		}
		
		// Returning false leaves the event unconsumed, so the spinner still opens its drop-down.
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// The vehicle is found by name and the first match wins; the placeholder at position 0
		// matches no vehicle unless one carries that text, so mSelectedVehicle then keeps its
		// earlier value or null.
		for (Vehicle vehicle : mVehicles)
		{
			if (vehicle.getName().equals(mVehiclesSpinnerAdapter.getItem(position)))
			{
				mSelectedVehicle = vehicle;
				break;
			}
		}
		
		// Any new selection discards the shown summary and span highlight, so the map button needs
		// a fresh span press before it works again.
		isTimeSpanChoosen = false;
		setLabelsVisibility(View.INVISIBLE);
		clearTextViews();
		clearTabs();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	/**
	 * Set visibility of all description labels to one value
	 */
	private void setLabelsVisibility(int visibility)
	{
		// Only the icon labels are toggled; clearTextViews empties the matching text views
		// separately.
		mVehicleNameImageView.setVisibility(visibility);
		mDistanceImageView.setVisibility(visibility);
		mDatetimeBeginImageView.setVisibility(visibility);
		mDatetimeEndImageView.setVisibility(visibility);
	}

	/**
	 *  Erases content from TextViews 
	 */
	private void clearTextViews()
	{
		// Empty strings rather than hiding keep the layout positions stable while the icons are
		// invisible.
		mVehicleNameTextView.setText("");
		mDistanceTextView.setText("");
		mDatetimeBeginTextView.setText("");
		mDatetimeEndTextView.setText("");
	}

	private void clearTabs()
	{
		// All three span buttons go back to the unselected drawable, leaving none highlighted.
		mhours12Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_indicator_ab_poltrack));
		mhours24Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_indicator_ab_poltrack));
		mhours48Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_indicator_ab_poltrack));
	}
}
