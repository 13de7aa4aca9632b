/*
 * Draws vehicles, their routes and their stops on an osmdroid MapView and moves the camera around
 * them. showVehicles rebuilds the overlays through clear() and adds one marker per vehicle, titled
 * with its numeric id. It can also add a name label above each vehicle, made by rendering an
 * inflated layout to a bitmap. Later lookups parse the titles back to ints to match vehicles.
 * Clicking a vehicle centers on it, opens the shared info window and, in label mode, hides that
 * vehicle's label in mRemovedMarker until a map tap restores it. followingSingleVehicle, set from
 * outside, switches to a single followed vehicle without labels.
 */
package com.belderel.poltrack.businesslogic;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belderel.poltrack.R;
import com.belderel.poltrack.ui.CustomStopInfoWindow;
import com.belderel.poltrack.ui.CustomVehicleInfoWindow;

import java.util.ArrayList;

import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.overlays.InfoWindow;
import org.osmdroid.bonuspack.overlays.MapEventsOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * MapManager class
 * 
 * <h4>Description</h4>
 * Class that manages the map. Title every vehicle icon with vehicleID for finding.
 * Titles for every vehicle may not be same. Except for MyPosition, for which there will be arrow.
 * 
 */
public class MapManager implements MapEventsReceiver {
    /**
     * showVehicles reads this preferences file and key on every call; labels default to shown when
     * the key is absent.
     */
    private static final String PREFERENCES_NAME = "myPreferences";
    private static final String PREFERENCES_BOOLEAN_ISNAME = "isShowingName";

	final private String INFO = "INFO";
	
	private Context mContext;
	private MapView mOSMMap;
	/**
	 * One window instance serves all vehicle markers; setVehicle swaps its content before it is
	 * attached to a marker.
	 */
	private CustomVehicleInfoWindow mVehiclesInfoWindow;
	private CustomStopInfoWindow mStopInfoWindow;
	private Polyline mPolyline;
	/**
	 * Set by showVehicleInfoWindow and reset by hideInfoWindow; callers read them through
	 * getInfoWindowVehicle and isInfoWindowShown.
	 */
	private Vehicle infoWindowVehicle;
	private Boolean showingInfoWindowForSingleVehicle = false;
	private MyLocationNewOverlay mMyLocationOverlay;

    private SharedPreferences sharedPreferences;

	private Boolean mShowsNameInfoWindowForVehicles = false;

	/**
	 * Label markers that storeLastFocusedVehicle searches. The list is rebuilt on each
	 * showVehicles call only when not following a single vehicle; otherwise it keeps the previous
	 * labels.
	 */
	private ArrayList<Marker> mVehiclesNameInfoWindow;
	private ArrayList<Marker> mVehicleMarkers = new ArrayList<Marker>();
	private ArrayList<Marker> mVehicleNameMarkers = new ArrayList<Marker>();
	private ArrayList<Marker> mStopMarkers = new ArrayList<Marker>();
	/**
	 * A label taken off the map while its vehicle's window is open, put back by a map tap or by
	 * showVehicleInfoWindow.
	 */
	private Marker mRemovedMarker;
	private Boolean followingSingleVehicle = false;

	public MapManager(MapView map, Context context){
		mOSMMap = map;
		mContext = context;
		mVehiclesInfoWindow = new CustomVehicleInfoWindow(R.layout.info_window_vehicle, mOSMMap);
		mStopInfoWindow = new CustomStopInfoWindow(R.layout.info_window_stop, mOSMMap);
		mVehiclesNameInfoWindow = new ArrayList<Marker>();
	}
	
	/**
	 * Adds vehicles markers on the map
	 * 
	 * @param vehicles ArrayList of the user vehicles
	 */
	public void showVehicles(final ArrayList<Vehicle> vehicles){
		// clear() drops every overlay, so each call redraws all markers from scratch;
		// hideInfoWindow resets the stale window state.
		this.clear();
		hideInfoWindow();
		mVehicleMarkers = new ArrayList<Marker>(vehicles.size());
		mVehicleNameMarkers = new ArrayList<Marker>(vehicles.size());
		if (!followingSingleVehicle) {
			mVehiclesNameInfoWindow = new ArrayList<Marker>(vehicles.size());
		}
		ViewGroup parent = (ViewGroup) mOSMMap.getParent();
		LayoutInflater inflater = (LayoutInflater) mOSMMap.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One inflated label view is reused for every vehicle. Its text is replaced and it is
		// rendered to a new bitmap on each pass, so every marker keeps its own image.
		View infoWindowNameView = inflater.inflate(R.layout.info_window_name, parent, false); 
        sharedPreferences = mOSMMap.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mShowsNameInfoWindowForVehicles = sharedPreferences.getBoolean(PREFERENCES_BOOLEAN_ISNAME, true);

        double scale = mOSMMap.getContext().getResources().getDisplayMetrics().density;
		for(Vehicle v : vehicles){
			// Only the first entry of the vehicle's coordinate list is used as its position; an
			// empty list would throw here.
			GeoPoint pos = new GeoPoint(v.getCoordinatesArray().get(0));
			// adding name markers above vehicles
			if (mShowsNameInfoWindowForVehicles && !followingSingleVehicle) {
				Marker markerInfo = new Marker(mOSMMap);
				TextView tvName = (TextView) infoWindowNameView.findViewById(R.id.windowNameTextView);
                Log.i(INFO, "Density: " + scale);
				// The text size scales with screen density; for example, density 2.0 gives 13.6 ×
				// 2 = 27.2.
				tvName.setTextSize(13.6f * (float) scale);
				tvName.setText(v.getName());
				Drawable icon = new BitmapDrawable(createDrawableFromView(mOSMMap.getContext(), infoWindowNameView));
				markerInfo.setPosition(pos);
				markerInfo.setIcon(icon);
				// A y anchor above 1 lifts the label above the point. At density 2.0 it is 1.9 +
				// 0.6 = 2.5, so the label's bottom sits 1.5 label heights above the vehicle, clear
				// of the pin.
				markerInfo.setAnchor(0.5f, 1.9f + 0.3f * (float) scale);
				// The title carries the vehicle id, the same as the vehicle marker, so
				// storeLastFocusedVehicle can find the label by id.
				markerInfo.setTitle(String.valueOf(v.getId()));
				markerInfo.setInfoWindow(null);
				markerInfo.setOnMarkerClickListener(null);
				mVehiclesNameInfoWindow.add(markerInfo);
				mVehicleNameMarkers.add(markerInfo);
			}
			
			// adding vehicles icons
			Marker m = new Marker(mOSMMap);
			m.setPosition(pos);
			m.setTitle(String.valueOf(v.getId()));
			
			m.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker, MapView map) {
					for(Vehicle v : vehicles){
						// Matches the clicked marker by parsing its title back to an int against
						// the vehicles list captured from this call.
						if(v.getId() == Integer.parseInt(marker.getTitle())){
							centerOnVehicle(v);
							showVehicleInfoWindow(v);
                            // In label mode the clicked vehicle's label is taken off the map after
                            // its window opens, so the two do not overlap.
                            if (mShowsNameInfoWindowForVehicles && !followingSingleVehicle) storeLastFocusedVehicle(v);
							return true;
						}
					}
					return false;
				}
			});
			
			if(v.started())
				m.setIcon(mOSMMap.getContext().getResources().getDrawable(R.drawable.ic_marker_on));
			else
				m.setIcon(mOSMMap.getContext().getResources().getDrawable(R.drawable.ic_marker_off));
			
			// Anchors the bottom center of the pin on the vehicle position.
			m.setAnchor(0.5f, 1f);

			mVehicleMarkers.add(m);
			mOSMMap.getOverlays().add(m);
			// While following, the single vehicle's window is reopened on every redraw, because
			// hideInfoWindow closed it at the start.
			if (followingSingleVehicle) showVehicleInfoWindow(v);
		}
        // Labels are added after all vehicle markers, so they come later in the overlay list.
        if (mShowsNameInfoWindowForVehicles && !followingSingleVehicle) {
            for (Marker m : mVehiclesNameInfoWindow) {
                mOSMMap.getOverlays().add(m);
            }
        }
		// Forces a redraw so the new overlays appear at once.
		mOSMMap.invalidate();
	}

	/**
	 * Adds single vehicle marker on the map
	 * 
	 * @param vehicle vehicle to show
	 */
	public void showVehicle(final Vehicle vehicle){
		// Routes one vehicle through showVehicles, so it gets the same clear-and-redraw behaviour.
		ArrayList<Vehicle> array = new ArrayList<Vehicle>(1);
		array.add(vehicle);
		showVehicles(array);
	}

	/**
	 * Moves map on the vehicles
	 * 
	 */
	public void moveOnVehicles(){
		// Skips the move when there are no markers, since a bounding box needs at least one point.
		if(mVehicleMarkers!=null && !mVehicleMarkers.isEmpty()){
			ArrayList<GeoPoint> coord = new ArrayList<GeoPoint>();
			for(Marker m : mVehicleMarkers){
				coord.add(m.getPosition());
			}
			if (mVehicleNameMarkers != null && mVehicleNameMarkers.size()>0) { //for viewing vehicle names
				for (Marker m : mVehicleNameMarkers) {
					coord.add(m.getPosition());
				}
			}
			// Scaling by 1.2 pads the box so markers near the edges stay visible.
			BoundingBoxE6 bb = BoundingBoxE6.fromGeoPoints(coord).increaseByScale(1.2f);
			IMapController ctrl = mOSMMap.getController();
			Log.i(INFO, "zoomToSpan");
			// Sets zoom 18 first, then fits the span, centers it and zooms to the box.
			ctrl.setZoom(18);
			ctrl.zoomToSpan(bb.getLatitudeSpanE6(), bb.getLongitudeSpanE6());
			ctrl.setCenter(bb.getCenter());
			mOSMMap.zoomToBoundingBox(bb);
		}
	}

	/**
	 * Moves map on the path
	 * 
	 */
	public void moveOnPath(){
		// Does nothing until showPath has stored a polyline; the box is built from a copy of its
		// points.
		if(mPolyline!=null){
			ArrayList<GeoPoint> pPoints = new ArrayList<GeoPoint>();
			for(GeoPoint p : mPolyline.getPoints()){
				pPoints.add(p);
			}
			BoundingBoxE6 bb = BoundingBoxE6.fromGeoPoints(pPoints).increaseByScale(1.2f);
			IMapController ctrl = mOSMMap.getController();
			ctrl.zoomToSpan(bb.getLatitudeSpanE6(), bb.getLongitudeSpanE6());
			ctrl.setCenter(bb.getCenter());
			mOSMMap.zoomToBoundingBox(bb);
			Log.i(INFO, "ZOOM: " + String.valueOf(mOSMMap.getZoomLevel()));
		}
	}

	/**
	 * Animates on the vehicles
	 * 
	 */
	public void animateOnVehicles(){
		ArrayList<GeoPoint> coord = new ArrayList<GeoPoint>();
		for(Marker m : mVehicleMarkers){
			coord.add(m.getPosition());
		}
		if (mVehicleNameMarkers != null && mVehicleNameMarkers.size()>0) { //for viewing vehicle names
			for (Marker m : mVehicleNameMarkers) {
				coord.add(m.getPosition());
			}
		}
		BoundingBoxE6 bb = BoundingBoxE6.fromGeoPoints(coord).increaseByScale(1.2f);
		IMapController ctrl = mOSMMap.getController();
		ctrl.zoomToSpan(bb.getLatitudeSpanE6(), bb.getLongitudeSpanE6());
		// Animates toward the box center, then sets the center and fits the box as moveOnVehicles
		// does.
		ctrl.animateTo(bb.getCenter());
		ctrl.setCenter(bb.getCenter());
		mOSMMap.zoomToBoundingBox(bb);
	}

	/**
	 * Animates on the vehicle
	 * 
	 * @param vehicle vehicle on which map will animate
	 */
	public void animateOnVehicle(Vehicle vehicle){
		for(Marker m : mVehicleMarkers){
			// Stops at the first marker whose parsed title equals the vehicle id, then zooms to 14
			// and moves there.
			if(vehicle.getId() == Integer.parseInt(m.getTitle())){
				IMapController ctrl = mOSMMap.getController();
				ctrl.setZoom(14);
				ctrl.animateTo(m.getPosition());
				ctrl.setCenter(m.getPosition());
				break;
			}
		}
	}

	/**
	 * Clears map
	 * 
	 */
	public void clear(){
		// The replaced location overlay stops its location updates before the new one starts.
		if (mMyLocationOverlay != null) mMyLocationOverlay.disableMyLocation();
		mMyLocationOverlay = new MyLocationNewOverlay(mContext, mOSMMap);
		mMyLocationOverlay.disableFollowLocation();
		mMyLocationOverlay.setDrawAccuracyEnabled(true);
		mMyLocationOverlay.enableMyLocation();
		// After the reset, the events overlay is added first so map taps reach
		// singleTapConfirmedHelper, then the location overlay is added.
		mOSMMap.getOverlays().clear();
		mOSMMap.getOverlays().removeAll(mOSMMap.getOverlays());
		
		MapEventsOverlay mapEventsOverlay = new MapEventsOverlay(mOSMMap.getContext(), this);
		mOSMMap.getOverlays().add(mapEventsOverlay);
		mOSMMap.getOverlays().add(mMyLocationOverlay);
	}

	/**
	 * Shows path of the vehicle
	 * 
	 * @param coordinates ArrayList of the coordinates which will be joined with blue line
	 */
	public void showPath(ArrayList<GeoPoint> coordinates){
		// An empty list draws nothing and leaves the previous mPolyline in place.
		if(!coordinates.isEmpty()){
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			// Replaces mPolyline so moveOnPath fits the latest path; older polylines stay drawn
			// until clear().
			mPolyline = new Polyline(mContext);
			mPolyline.setPoints(coordinates);
			mPolyline.setWidth(5.0f);
			mPolyline.setColor(Color.BLUE);
			mOSMMap.getOverlays().add(mPolyline);
		}
	}

	/**
	 * Shows vehicle info window at the certain vehicle
	 * 
	 * @param v Vehicle where the info window will be shown
	 */
	public void showVehicleInfoWindow(Vehicle v){
		Marker markerNeedToOpen = null;
		// Finds the marker by its id title and attaches the shared vehicle window, now loaded with
		// v.
		for(Marker m : mVehicleMarkers){
			if(v.getId() == Integer.parseInt(m.getTitle())){
				markerNeedToOpen = m;
				mVehiclesInfoWindow.setVehicle(v);
				m.setInfoWindow(mVehiclesInfoWindow);
				break;
			}
		}
		// In multi-vehicle mode, a stored label is put back if this marker's window reports open,
		// and the stored reference is dropped either way. storeLastFocusedVehicle then stores the
		// new label after the click.
		if ((mRemovedMarker != null) && !followingSingleVehicle) {
            if (markerNeedToOpen.isInfoWindowOpen()) {
                mOSMMap.getOverlays().add(mRemovedMarker);
            }
            mRemovedMarker = null;
        } else if ((mRemovedMarker != null) && followingSingleVehicle && markerNeedToOpen !=null) {
            if (!markerNeedToOpen.isInfoWindowOpen()) {
                if (!mOSMMap.getOverlays().contains(mRemovedMarker)) mOSMMap.getOverlays().add(mRemovedMarker);
            }
        }
	    // Records the open window so getInfoWindowVehicle and isInfoWindowShown reflect it.
	    if (markerNeedToOpen != null) {
	        markerNeedToOpen.showInfoWindow();
	        infoWindowVehicle = v;
	        showingInfoWindowForSingleVehicle = true;
	    }
        // While following with the window open, clear() removes every other overlay, leaving only
        // this marker with its window reopened above the events and location overlays.
        if (mRemovedMarker != null && followingSingleVehicle && (markerNeedToOpen !=null)) {
            if (markerNeedToOpen.isInfoWindowOpen()){
                clear();
                mOSMMap.getOverlays().add(markerNeedToOpen);
                markerNeedToOpen.showInfoWindow();
            }
        }
	}

	/**
	 * Centers map on the certain vehicle
	 * 
	 * @param v Vehicle on which the map will be centered
	 */
	public void centerOnVehicle(Vehicle v){
		// Has no break, so every marker with a matching id is visited and the last one decides the
		// center.
		for(Marker m : mVehicleMarkers){
			if(v.getId() == Integer.parseInt(m.getTitle())){
				GeoPoint centerPos = new GeoPoint(m.getPosition());
				IMapController ctrl = mOSMMap.getController();
				ctrl.animateTo(centerPos);
				ctrl.setCenter(centerPos);
			}
		}
	}

	/**
	 * Hides all info windows
	 * 
	 */
	public void hideInfoWindow(){
		// Clears the window's vehicle before closing it; the shared window is reused by the next
		// vehicle opened.
		mVehiclesInfoWindow.setVehicle(null);
		mVehiclesInfoWindow.close();
		infoWindowVehicle = null;
		showingInfoWindowForSingleVehicle = false;
	}
	
	public Vehicle getInfoWindowVehicle(){
		return infoWindowVehicle;
	}
	
	public boolean isInfoWindowShown(){
		return showingInfoWindowForSingleVehicle;
	}
	
	/**
	 * Shows vehicle history
	 * 
	 * @param h history that will be drawn
	 */
	public void showHistory(History h){
		// Needs at least two points, so a one-point history draws nothing. The history is drawn
		// over the existing overlays without calling clear().
		if(h.getCoordinates().size() > 1){
			showPath(h.getCoordinates());
			Marker markerStop = new Marker(mOSMMap);
			// The stop icon marks the last coordinate and the start icon marks the first.
			markerStop.setPosition(h.getCoordinates().get(h.getCoordinates().size()-1));
			markerStop.setIcon(mOSMMap.getContext().getResources().getDrawable(R.drawable.ic_marker_stop));
			markerStop.setAnchor(0.5f, 0.8f);
			mOSMMap.getOverlays().add(markerStop);
			
			Marker markerStart = new Marker(mOSMMap);
			markerStart.setPosition(h.getCoordinates().get(0));
			markerStart.setIcon(mOSMMap.getContext().getResources().getDrawable(R.drawable.ic_marker_start));
			markerStart.setAnchor(0.5f, 0.8f);
			mOSMMap.getOverlays().add(markerStart);
			
			// Adds another events overlay so taps on the history view still reach this receiver.
			MapEventsOverlay mapEventsOverlay = new MapEventsOverlay(mOSMMap.getContext(), this);
			mOSMMap.getOverlays().add(mapEventsOverlay);
			
			mOSMMap.invalidate();
		}
	}

	/**
	 * Shows vehicle stops
	 * 
	 * @param stops ArrayList of vehicle stops
	 */
	public void showStops(final ArrayList<Stoppage> stops){
		// Each stop marker's title is its datetimeEnd string, which the click handler uses to find
		// the matching stop.
		mStopMarkers = new ArrayList<Marker>(stops.size());
		for(Stoppage s : stops){
			Marker m = new Marker(mOSMMap);
			m.setPosition(s.getStopCoordinate());
			m.setTitle(s.getDatetimeEnd());
			m.setIcon(mOSMMap.getContext().getResources().getDrawable(R.drawable.ic_stop_marker));
			m.setAnchor(0.5f, 0.5f);
			m.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker, MapView map) {
					for(Stoppage s : stops){
						// the marker title is the stop's own datetimeEnd instance
						if(s.getDatetimeEnd() != marker.getTitle())
							continue;
						// The shared stop window gets this stoppage and is attached to the clicked
						// marker, then the map centers on it.
						mStopInfoWindow.setStoppage(s);
						marker.setInfoWindow(mStopInfoWindow);
						marker.showInfoWindow();
						IMapController ctrl = mOSMMap.getController();
						ctrl.animateTo(marker.getPosition());
						ctrl.setCenter(marker.getPosition());
						return true;
					}
					return false;
				}
			});

			mOSMMap.getOverlays().add(m);
			mStopMarkers.add(m);
		}
	}

    /**
     * Store and remove marker that was focused last
     *
     * @param v vehicle with last focused marker
     */
    public void storeLastFocusedVehicle(Vehicle v){
        // Takes the first label whose id matches. If it is on the map, it is removed and stored.
        // While following, a label that is not on the map is still stored so taps can restore it
        // later.
        for (Marker m : mVehiclesNameInfoWindow) {
            if (v.getId() == Integer.parseInt(m.getTitle())) {
                if (mOSMMap.getOverlays().contains(m)) {
                    mRemovedMarker = m;
                    mOSMMap.getOverlays().remove(m);
                    break;
                } else if (followingSingleVehicle) {
                    mRemovedMarker = m;
                    break;
                }
            }
        }
    }

    /**
     * Creates Bitmap from View based on Context
     *
     * @param context Context
     * @param view View from which to will be created Bitmap
     *
     * @return Bitmap that represents View
     */
    public Bitmap createDrawableFromView(Context context, View view) {
	     // A measure spec of 0 is UNSPECIFIED with size 0, so the view takes its natural wrapped
	     // size. A zero measured width or height would make createBitmap throw.
	     view.measure(0, 0);
	     Log.i(INFO, "VIEW WIDTH:" + view.getMeasuredWidth());
	     Log.i(INFO, "VIEW HEIGHT:" + view.getMeasuredHeight());
	     // This should be the same as bitmap.getWidth() and bitmap.getHeight()
	     view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	     view.buildDrawingCache();
	     // ARGB_8888 keeps the transparent area around the label.
	     Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
	     Canvas c = new Canvas(b);
	     view.draw(c);
	     Log.i(INFO, "CANVAS WIDTH:" + c.getWidth());
	     Log.i(INFO, "CANVAS HEIGHT:" + c.getHeight());
	     Log.i(INFO, "BITMAP WIDTH:" + b.getWidth());
	     Log.i(INFO, "BITMAP HEIGHT:" + b.getHeight());

        return b;
    }

    /**
     * Sets or resets flag that represents following vehicle
     *
     * @param bool boolean
     */
    public void setIsFollowingSingleVehicle(Boolean bool) {
        // Must be set before showVehicles, because that flag decides whether labels are built and
        // whether the window opens on redraw.
        followingSingleVehicle = bool;
    }

    @Override
	public boolean singleTapConfirmedHelper(GeoPoint geoPoint) {
		// Any tap on empty map closes every info window on this map.
		InfoWindow.closeAllInfoWindowsOn(mOSMMap);
		// In multi-vehicle mode the hidden label is shown again and the stored reference is
		// cleared.
		if (mRemovedMarker != null && !followingSingleVehicle) mOSMMap.getOverlays().add(mRemovedMarker);
		if (followingSingleVehicle) {
			if (mRemovedMarker != null) {
				// While following, the label is re-added only when its vehicle's window is closed
				// and the label is not already on the map.
				for (Marker m : mVehicleMarkers) {
					if ((Integer.parseInt(mRemovedMarker.getTitle()) == Integer.parseInt(m.getTitle()))) {
						if (!m.isInfoWindowOpen() && !mOSMMap.getOverlays().contains(mRemovedMarker)) {
							mOSMMap.getOverlays().add(mRemovedMarker);
							break;
						}
					}
				}
			}
		} else {
			mRemovedMarker = null;
		}
		// Returning true marks the tap as handled.
		return true;
	}
	
	@Override
	public boolean longPressHelper(GeoPoint geoPoint) {
		// Long presses are not handled, so false leaves them to other overlays.
		return false;
	}
}
