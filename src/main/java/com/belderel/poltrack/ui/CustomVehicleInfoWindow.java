/*
 * Map info window that fills a popup with the name, place, last travel end date, speed and
 * ignition state of the Vehicle given to setVehicle. onOpen ignores its item argument and reads
 * mVehicle, so setVehicle must be called before the window opens. The layout passed to the
 * constructor must contain every view id looked up in onOpen.
 */
package com.belderel.poltrack.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.belderel.poltrack.R;
import com.belderel.poltrack.businesslogic.Vehicle;

import org.osmdroid.bonuspack.overlays.InfoWindow;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class CustomVehicleInfoWindow extends InfoWindow
{
        private Vehicle mVehicle;

        public CustomVehicleInfoWindow(int layoutResId, MapView mapView)
        {
            super(layoutResId, mapView);
        }

        @Override
        public void open(Object item, GeoPoint position, int offsetX, int offsetY) {
            super.open(item, position, offsetX, offsetY);
        }

        @Override
        public void onOpen(Object item)
        {
        	 TextView nameTextView = (TextView)mView.findViewById(R.id.nameTextView);	          	 
        	 TextView adressTextView = (TextView)mView.findViewById(R.id.adressTextView);
        	 TextView dateTextView = (TextView)mView.findViewById(R.id.dateTextView);
	     	 TextView speedTextView = (TextView)mView.findViewById(R.id.speedTextView);
	     	 ImageView ignitionImageView = (ImageView)mView.findViewById(R.id.ignitionImageView);
	     	 
	     	 nameTextView.setText(mVehicle.getName());
	     	 adressTextView.setText(mVehicle.getPlace());
	     	 dateTextView.setText(mVehicle.getLastTravelDateEnd());	     		     		    
	     	 
	     	 // The icon is set in both branches, so each open shows the current ignition state
	     	 // from started().
	     	 if(mVehicle.started())
       	     	ignitionImageView.setImageResource(R.drawable.ic_state_on);
       	     else
       	     	ignitionImageView.setImageResource(R.drawable.ic_state_off);
	     	 
	     	 // The unit is appended by string concatenation, so a speed of 42 is shown as "42
	     	 // km/h".
	     	 speedTextView.setText(mVehicle.getSpeed() +" km/h");
        }

        @Override
        public void onClose()
        {
            // by default, do nothing (no subview to be closed)
        }

        public void setVehicle(Vehicle vehicle)
        {
            this.mVehicle = vehicle;
        }
}
