/*
 * Stand-in for osmbonuspack's Marker, which no registry here serves: an icon drawn at a position by
 * its anchor; a single tap on the icon calls its click listener, and it can show an InfoWindow.
 */
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class Marker extends Overlay {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker, MapView mapView);
	}

	private final MapView mMapView;
	private GeoPoint mPosition;
	private Drawable mIcon;
	private float mAnchorU = 0.5f;
	private float mAnchorV = 1f;
	private String mTitle;
	private InfoWindow mInfoWindow;
	private OnMarkerClickListener mOnMarkerClickListener;

	public Marker(MapView mapView) {
		super(mapView.getContext());
		mMapView = mapView;
	}

	public void setPosition(GeoPoint position) {
		mPosition = position;
	}

	public GeoPoint getPosition() {
		return mPosition;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	/** Fractions of the icon's width and height that sit on the position. */
	public void setAnchor(float anchorU, float anchorV) {
		mAnchorU = anchorU;
		mAnchorV = anchorV;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public boolean isInfoWindowOpen() {
		return mInfoWindow != null && mInfoWindow.mItem == this;
	}

	/** Opens the info window just above the icon. */
	public void showInfoWindow() {
		if (mInfoWindow != null) {
			int iconHeight = mIcon == null ? 0 : mIcon.getIntrinsicHeight();
			mInfoWindow.open(this, mPosition, 0, -(int) (mAnchorV * iconHeight));
		}
	}

	private Rect iconBounds(MapView mapView) {
		Point p = mapView.getProjection().toPixels(mPosition, null);
		int left = p.x - (int) (mAnchorU * mIcon.getIntrinsicWidth());
		int top = p.y - (int) (mAnchorV * mIcon.getIntrinsicHeight());
		return new Rect(left, top, left + mIcon.getIntrinsicWidth(), top + mIcon.getIntrinsicHeight());
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow && mIcon != null && mPosition != null) {
			mIcon.setBounds(iconBounds(mapView));
			mIcon.draw(canvas);
		}
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		if (mIcon == null || mPosition == null || mOnMarkerClickListener == null
				|| !iconBounds(mapView).contains((int) e.getX(), (int) e.getY())) {
			return false;
		}
		return mOnMarkerClickListener.onMarkerClick(this, mMapView);
	}
}
