/*
 * Main map screen: it takes a User and a vehicle list from the intent extras, draws the vehicles
 * on an osmdroid map through MapManager and lists them in a bottom panel that slides in and out.
 * Polling runs only while the screen is visible: HandlerManager, built with this activity as
 * listener, starts in onResume and stops in onPause. getVehiclesFromRepository starts a
 * VehicleRepository fetch, and results arrive in onGetVehiclesFinished, which swaps in the new
 * list and redraws either all vehicles or the followed one. Picking a list row enters follow mode
 * and the show-all button leaves it. Panel sizing and the first drawing wait for the first layout
 * pass, because both depend on view sizes.
 */
package com.belderel.poltrack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belderel.poltrack.businesslogic.HandlerManager;
import com.belderel.poltrack.businesslogic.MapManager;
import com.belderel.poltrack.businesslogic.Settings;
import com.belderel.poltrack.businesslogic.User;
import com.belderel.poltrack.businesslogic.Vehicle;
import com.belderel.poltrack.dataaccess.VehicleRepository;
import com.belderel.poltrack.intefaces.HandlerManagerListener;
import com.belderel.poltrack.intefaces.IVehicleRepository;
import com.belderel.poltrack.intefaces.OnGetVehiclesResultListener;
import com.belderel.poltrack.ui.VehiclesListViewAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.MapView;

public class StatusActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		OnGetVehiclesResultListener, HandlerManagerListener {

	/**
	 * True from a list pick until show-all is pressed or a refresh no longer contains the followed
	 * vehicle; it decides whether a refresh redraws one vehicle or all of them.
	 */
	private boolean followingSingleVehicle = false;
	private RelativeLayout parentRelativeLayout;
	private RelativeLayout listViewRelativeLayout;
	private MapManager mMapManager;
	private MapView mOSMMap;

	/* User related variables */
	private User mUser;
	private HandlerManager mHandlerManager;
	private ArrayList<Vehicle> mVehicles;
	private VehiclesListViewAdapter vehiclesListAdapter;
	/**
	 * The followed vehicle; after each refresh it is replaced by the entry with the same id from
	 * the new list.
	 */
	private Vehicle followedVehicle;

	/* Controls */
	private ListView vehiclesListView;
	private Button showVehiclesListButton;
	private Button hideVehiclesListButton;
	private Button showAllVehiclesButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_status);

		/* Store passed user data */
		Bundle bundle = this.getIntent().getExtras();
		mUser = bundle.getParcelable("mUser");
		mVehicles = getIntent().getParcelableArrayListExtra("mVehicles");

		// Built here, but polling begins only in onResume, which also runs right after onCreate.
		mHandlerManager = new HandlerManager(this);

		setupControls();
		setupMap();
	}

	/* Sets up map view with it's OSMDroid specific features */
	private void setupMap() {
		// The null check limits map setup to the first call.
		if (mOSMMap == null) {
			mOSMMap = (MapView) findViewById(R.id.mapview);
			// Uses the standard OpenStreetMap Mapnik tiles and enables pinch zoom.
			mOSMMap.setTileSource(TileSourceFactory.MAPNIK);
			mOSMMap.setMultiTouchControls(true);
			if (mOSMMap != null) {
				mMapManager = new MapManager(mOSMMap, this);
				// Drawing waits for layout because the map has no size yet during onCreate.
				showAllVehiclesRightAfterLayout();
			}
		}
	}

	/* Sets up all code level controls */
	private void setupControls() {
		parentRelativeLayout = (RelativeLayout) findViewById(R.id.parentLayout);
		// The parent's height is zero until the first layout, so sizing waits for it; the listener
		// removes itself so the panel is sized only once.
		parentRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				setListViewLayoutParams();
				parentRelativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}

		});

		listViewRelativeLayout = (RelativeLayout) findViewById(R.id.listViewLayout);

		showVehiclesListButton = (Button) findViewById(R.id.showVehiclesListButton);
		showVehiclesListButton.setOnClickListener(this);

		hideVehiclesListButton = (Button) findViewById(R.id.hideVehiclesListButton);
		hideVehiclesListButton.setOnClickListener(this);

		showAllVehiclesButton = (Button) findViewById(R.id.showAllVehiclesButton);
		showAllVehiclesButton.setOnClickListener(this);

		vehiclesListView = (ListView) findViewById(R.id.vehiclesListView);
		vehiclesListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		vehiclesListView.setOnItemClickListener(this);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
	}

	private void setListViewLayoutParams() {
		// For example, a parent 1000 px tall and a fraction of 0.4 give a panel 400 px tall.
		int neededListViewLayoutHeight = (Math.round(parentRelativeLayout.getHeight()
				* Settings.getStatusactivitylistviewlayoutsizefraction()));

		RelativeLayout.LayoutParams listViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				neededListViewLayoutHeight);
		// Pinning the panel to the bottom puts it where the slide animations expect it.
		listViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		listViewRelativeLayout.setLayoutParams(listViewLayoutParams);
		getActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.status, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up opens the menu and passes the latest refreshed vehicle list, not the one received
			// at start.
			startMenuActvity();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onPause() {
		// Stops polling while hidden; onResume restarts it with the same user.
		mHandlerManager.stopGettingCalls();
		super.onPause();
	}

	@Override
	public void onResume() {
		mHandlerManager.startPeriodicallyGettingVehicles(mUser);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showVehiclesListButton:
			showVehicleListView();
			break;

		case R.id.hideVehiclesListButton:
			hideVehicleListView();
			break;

		case R.id.showAllVehiclesButton:
			// Show-all hides the panel, closes any info window and leaves follow mode.
			hideVehicleListView();
			mMapManager.hideInfoWindow();
			showAllVehicles();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		vehiclesListView.setItemChecked(position, true);

		Vehicle vehicle = vehiclesListAdapter.getItem(position);
		// The old info window is closed before follow mode starts, and the window for the picked
		// vehicle opens last, after that vehicle has been drawn.
		mMapManager.storeLastFocusedVehicle(vehicle);
		mMapManager.hideInfoWindow();
		mMapManager.setIsFollowingSingleVehicle(true);
		followVehicle(vehicle);
		hideVehicleListView();
		mMapManager.showVehicleInfoWindow(vehicle);
	}

	private void startMenuActvity() {
		Intent intent = new Intent(this, MenuActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("mUser", mUser);
		bundle.putParcelableArrayList("mVehicles", mVehicles);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	/**
	 * Draws the vehicles and creates the first list adapter once, at the map's first layout; later
	 * updates come from onGetVehiclesFinished.
	 */
	private void showAllVehiclesRightAfterLayout() {
		final MapView mapView = (MapView) findViewById(R.id.mapview);
		mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				mMapManager.showVehicles(mVehicles);
				mMapManager.moveOnVehicles();

				vehiclesListAdapter = new VehiclesListViewAdapter(StatusActivity.this, R.layout.list_view_cell_vehicles, mVehicles);
				vehiclesListView.setAdapter(vehiclesListAdapter);

				mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	private void showAllVehicles() {
		followingSingleVehicle = false;
		// Clears the checked row and leaves follow mode before drawing every vehicle again.
		vehiclesListView.setItemChecked(vehiclesListView.getCheckedItemPosition(), false);
		mMapManager.setIsFollowingSingleVehicle(false);
		mMapManager.showVehicles(mVehicles);
		mMapManager.animateOnVehicles();
	}

	private void followVehicle(Vehicle vehicle) {
		followingSingleVehicle = true;
		this.followedVehicle = new Vehicle(vehicle);
		mMapManager.showVehicle(followedVehicle);
		mMapManager.animateOnVehicle(followedVehicle);
	}

	private void showVehicleListView() {
		// Example: a 100 px button in a 1000 px parent gives 0.1. With a fraction of 0.4, the
		// panel starts 0.3 of the parent (300 px) below its laid-out place, so only a button-tall
		// strip shows, and it then slides up to offset 0.
		float showVehiclesButtonParentRatio = Float.valueOf(showVehiclesListButton.getHeight())
				/ Float.valueOf(parentRelativeLayout.getHeight());

		TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT,
				Settings.getStatusactivitylistviewlayoutsizefraction() - showVehiclesButtonParentRatio,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		// Supplies the sizes that the RELATIVE_TO_PARENT offsets are multiplied by.
		animation.initialize(listViewRelativeLayout.getWidth(), listViewRelativeLayout.getHeight(),
				parentRelativeLayout.getWidth(), parentRelativeLayout.getHeight());
		animation.setDuration(Settings.getVehiclesListLiewAscendingDescendingTimeMilliSec());
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				hideVehiclesListButton.setEnabled(true);
				hideVehiclesListButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_hide_list, 0, 0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				// Both buttons are disabled during the slide so a tap cannot start a second
				// animation; the hide button comes back in onAnimationEnd.
				showVehiclesListButton.setEnabled(false);
				hideVehiclesListButton.setEnabled(false);
				hideVehiclesListButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_show_list, 0, 0);
				listViewRelativeLayout.setVisibility(View.VISIBLE);
				showVehiclesListButton.setVisibility(View.INVISIBLE);
			}
		});

		listViewRelativeLayout.startAnimation(animation);
	}

	private void hideVehicleListView() {
		float showVehiclesButtonParentRatio = Float.valueOf(showVehiclesListButton.getHeight())
				/ Float.valueOf(parentRelativeLayout.getHeight());

		// This is the reverse slide, from offset 0 down to the same offset used when showing the
		// panel.
		TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, Settings.getStatusactivitylistviewlayoutsizefraction() - showVehiclesButtonParentRatio);

		animation.initialize(listViewRelativeLayout.getWidth(), listViewRelativeLayout.getHeight(),
				parentRelativeLayout.getWidth(), parentRelativeLayout.getHeight());
		animation.setDuration(Settings.getVehiclesListLiewAscendingDescendingTimeMilliSec());
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				showVehiclesListButton.setEnabled(true);
				// At the end the checked row is cleared and the panel hidden. The animation does
				// not keep its end offset, so the panel would jump back into view if it were left
				// visible.
				vehiclesListView.setItemChecked(vehiclesListView.getCheckedItemPosition(), false);
				listViewRelativeLayout.setVisibility(View.INVISIBLE);
				showVehiclesListButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				// Disabling the hide button blocks a second tap during the slide.
				hideVehiclesListButton.setEnabled(false);
			}
		});

		listViewRelativeLayout.startAnimation(animation);
	}

	/* Implemented methods */
	@Override
	public void getVehiclesFromRepository(User user) {
		// A new repository is made for each fetch and given this activity, which implements
		// OnGetVehiclesResultListener.
		IVehicleRepository vehicleRepository = new VehicleRepository(this);
		vehicleRepository.getVehicles(user);
	}

	@Override
	public void onGetVehiclesFinished(ArrayList<Vehicle> vehicles) {
		// Save the position and offset of the saved view
		int index = vehiclesListView.getFirstVisiblePosition();
		// The first visible row and its pixel offset are saved because the new adapter below
		// resets scrolling; with no child views, as with an empty list, the offset stays 0.
		int top = 0;
		View firstChild = vehiclesListView.getChildAt(0);

		// Test if list is not empty
		if (firstChild == null) {
			top = 0;
		} else {
			top = firstChild.getTop();
		}

		// Set up vehicle list
		this.mVehicles = vehicles;

		vehiclesListAdapter = new VehiclesListViewAdapter(this, R.layout.list_view_cell_vehicles, mVehicles);
		vehiclesListView.setAdapter(vehiclesListAdapter);

		// Return to the previous position and offset
		vehiclesListView.setSelectionFromTop(index, top);

		if (followingSingleVehicle == true) {
			// Vehicle objects are replaced on every refresh, so the followed one is looked up
			// again by id.
			followedVehicle = findVehicleById(vehicles, followedVehicle.getId());
			if (followedVehicle == null) {
				/* Previously followed vehicle has been deleted from the vehicle list */
				followingSingleVehicle = false;
				// Returning here skips both the map redraw and the info window update; the next
				// refresh, no longer in follow mode, draws all vehicles.
				return;
			}
			mMapManager.showVehicle(followedVehicle);
			mMapManager.animateOnVehicle(followedVehicle);
			// Keeps the followed vehicle's row checked in the rebuilt list.
			checkVehicleOnListView(followedVehicle);
		} else {
			mMapManager.showVehicles(vehicles);
		}

		/* Check if info Window is currently shown, if so update it */
		if (mMapManager.isInfoWindowShown()) {
			// Refreshes the open window with the new data for the vehicle it shows, found by id in
			// the new list.
			mMapManager.showVehicleInfoWindow(findVehicleById(mVehicles, mMapManager.getInfoWindowVehicle().getId()));
		}

	}

	/**
	 * A linear scan that returns the first vehicle with the id, or null when none matches or the
	 * list is empty.
	 */
	private Vehicle findVehicleById(ArrayList<Vehicle> vehicles, int id) {
		Iterator<Vehicle> iterator = vehicles.iterator();
		while (iterator.hasNext()) {
			Vehicle vehicle = iterator.next();
			if (vehicle.getId() == id) {
				return vehicle;
			}
		}
		return null;
	}

	private void checkVehicleOnListView(Vehicle vehicle) {
		// followedVehicle comes from the same list this adapter wraps, so its position is found
		// there.
		int position = vehiclesListAdapter.getPosition(vehicle);
		vehiclesListView.setItemChecked(position, true);
	}

}
