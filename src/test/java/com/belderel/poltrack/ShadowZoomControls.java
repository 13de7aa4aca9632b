/*
 * Registered as the shadow of ZoomButtonsController; the enable calls are dropped and only
 * visibility is remembered.
 */
package com.belderel.poltrack;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/** Host side: Robolectric leaves osmdroid's zoom controls without buttons; these calls do nothing. */
@Implements(ZoomButtonsController.class)
public class ShadowZoomControls extends ShadowZoomButtonsController {
	/**
	 * Holds the last setVisible value so that isVisible reports it back; it starts as false.
	 */
	private boolean visible;

	@Implementation
	protected void setZoomInEnabled(boolean enabled) {
	}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled) {
	}

	@Implementation
	protected void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Implementation
	protected boolean isVisible() {
		return visible;
	}

	@Implementation
	protected boolean onTouch(View v, MotionEvent event) {
		// False leaves the touch unconsumed, so taps reach the map and its markers.
		return false;
	}
}
