/*
 * Map info window showing a stop's begin and end date-times and its time. The values come from the
 * Stoppage given to setStoppage, not from the item passed to onOpen. setStoppage must therefore
 * run before the window opens, because onOpen reads mStop without a null check.
 */
package com.belderel.poltrack.ui;

import android.widget.TextView;

import com.belderel.poltrack.R;
import com.belderel.poltrack.businesslogic.Stoppage;

import org.osmdroid.bonuspack.overlays.InfoWindow;
import org.osmdroid.views.MapView;

public class CustomStopInfoWindow extends InfoWindow
{
        private Stoppage mStop;

        public CustomStopInfoWindow(int layoutResId, MapView mapView)
        {
            super(layoutResId, mapView);
        }

        @Override
        public void onOpen(Object item)
        {	 
        	 TextView dateDepartureTextView = (TextView)mView.findViewById(R.id.dateDepartureTextView);	          	 
        	 TextView dateArrivalTextView = (TextView)mView.findViewById(R.id.dateArrivalTextView);
        	 TextView timeTextView = (TextView)mView.findViewById(R.id.timeTextView);
        	 
        	 dateDepartureTextView.setText(mStop.getDatetimeBegin());
        	 dateArrivalTextView.setText(mStop.getDatetimeEnd());
	     	 timeTextView.setText(mStop.getTime());	    	
        }

        /**
         * Nothing to release, since every open looks up the views and fills them again.
         */
        @Override
        public void onClose()
        {

        }

        public void setStoppage(Stoppage stop)
        {
            this.mStop = stop;
        }
}
