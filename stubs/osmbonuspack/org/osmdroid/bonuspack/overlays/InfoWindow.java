/*
 * Stand-in for osmbonuspack's InfoWindow, which no registry here serves: a view inflated from a
 * layout and placed on the map at a position while it is open.
 */
package org.osmdroid.bonuspack.overlays;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public abstract class InfoWindow {

	protected View mView;
	protected MapView mMapView;
	/** The item it is open for, or null while closed. */
	Object mItem;

	public InfoWindow(int layoutResId, MapView mapView) {
		mMapView = mapView;
		mView = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, (ViewGroup) mapView.getParent(), false);
		mView.setTag(this);
	}

	/** Shows the window for item at position, its bottom centre shifted by the offsets in pixels. */
	public void open(Object item, GeoPoint position, int offsetX, int offsetY) {
		close();
		mItem = item;
		onOpen(item);
		mMapView.addView(mView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, position, MapView.LayoutParams.BOTTOM_CENTER, offsetX, offsetY));
	}

	public void close() {
		if (mItem != null) {
			mMapView.removeView(mView);
			mItem = null;
			onClose();
		}
	}

	public static void closeAllInfoWindowsOn(MapView mapView) {
		for (int i = mapView.getChildCount() - 1; i >= 0; i--) {
			Object tag = mapView.getChildAt(i).getTag();
			if (tag instanceof InfoWindow) {
				((InfoWindow) tag).close();
			}
		}
	}

	public abstract void onOpen(Object item);

	public abstract void onClose();
}
