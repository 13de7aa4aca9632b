/*
 * Shows one downloaded vehicle history on an osmdroid map. onCreate reads the user, vehicle and
 * history from the extras, then setupMap wraps the map view in a MapManager. Drawing waits for a
 * one-shot global layout listener. It draws the path, marks the stops and moves the view over the
 * whole path once the map has its size.
 */
package com.belderel.poltrack;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;

import com.belderel.poltrack.businesslogic.History;
import com.belderel.poltrack.businesslogic.MapManager;
import com.belderel.poltrack.businesslogic.User;
import com.belderel.poltrack.businesslogic.Vehicle;

import org.osmdroid.views.MapView;

public class HistoryMapActivity extends Activity
{
	private User mUser;
	private Vehicle mVehicle;
	private History mHistory;
	private MapManager mMapManager;
	private MapView mOSMMap;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_map);

		// These keys are the ones HistoryActivity.startHistoryMapActivity writes; getExtras is
		// assumed to be non-null.
		mUser = getIntent().getExtras().getParcelable("mUser");
		mVehicle = getIntent().getExtras().getParcelable("mSelectedVehicle");
		mHistory = getIntent().getExtras().getParcelable("mHistory");

		setupActionBar();
		setupMap();
	}

	/**
	 * Set up the map view and its manager, then show the history once the map is laid out.
	 */
	private void setupMap()
	{	
		// The guard means the map view is looked up and the MapManager created at most once per
		// activity instance.
		if (mOSMMap == null) 
		{
			mOSMMap = (MapView) findViewById(R.id.mapview);
			mOSMMap.setMultiTouchControls(true);
			if (mOSMMap != null)
			{
				mMapManager = new MapManager(mOSMMap, this);
				// Drawing is deferred because the map has no size until it is laid out, and
				// fitting the path to the view needs its dimensions.
				showHistoryRightAfterLayout();
			}
		}
		
	}
	
	/**
	 * Set up the {@link android.app.ActionBar}.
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
		getMenuInflater().inflate(R.menu.status, menu);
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
	 * Set callback for map view to call same code when map view is shown for the first time 
	 */
	private void showHistoryRightAfterLayout() 
	{
		// The same map view is fetched into a final local so the anonymous listener can unregister
		// itself from it.
		final MapView mapView = (MapView) findViewById(R.id.mapview);
		
		mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() 
			{
				// Order matters: the path is drawn first, then the stops, then the view is moved
				// to frame the path; mHistory must be non-null here.
				mMapManager.showHistory(mHistory);
				mMapManager.showStops(mHistory.getStops());
				mMapManager.moveOnPath(); // show whole path
				// Removing the listener makes this a one-time action; otherwise every later layout
				// pass would redraw the history and reset the view.
				mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this); // delete listener
				}
			});
		}
}
