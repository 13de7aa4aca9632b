/*
 * Array adapter that shows one row per Vehicle with its name, place, last travel end date and an
 * ignition on/off icon. It keeps its own reference to the list given to the superclass and reads
 * rows from it by position. The context must be an Activity, since getView casts it to get the
 * layout inflater.
 */
package com.belderel.poltrack.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belderel.poltrack.R;
import com.belderel.poltrack.businesslogic.Vehicle;

import java.util.ArrayList;

public class VehiclesListViewAdapter extends ArrayAdapter<Vehicle> {

    Context mContext = null;
    int layoutResourceId;
    ArrayList<Vehicle> vehicles = null;

    public VehiclesListViewAdapter(Context context, int layoutResourceId,ArrayList<Vehicle> vehicles)
    {
        super(context, layoutResourceId,vehicles);
        this.layoutResourceId=layoutResourceId;
        this.mContext = context;
        this.vehicles = vehicles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no recycled view is offered. Inflating against the parent
        // without attaching keeps the layout's own params.
        if(convertView == null) {
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }

        Vehicle vehicle = vehicles.get(position);
        // No holder is cached, so the views are looked up again on every call.
        TextView nameTextView = (TextView)convertView.findViewById(R.id.nameTextView);
        TextView adressTextView = (TextView)convertView.findViewById(R.id.adressTextView);
        TextView dateTextView = (TextView)convertView.findViewById(R.id.dateTextView);
        ImageView ignitionImageView = (ImageView)convertView.findViewById(R.id.ignitionImageView);

        nameTextView.setText(vehicle.getName());
        adressTextView.setText(vehicle.getPlace());

        dateTextView.setText(vehicle.getLastTravelDateEnd());

        // The icon is set in both branches so a recycled row never keeps the previous vehicle's
        // state.
        if(vehicle.started())
            ignitionImageView.setImageResource(R.drawable.ic_state_on);
        else
            ignitionImageView.setImageResource(R.drawable.ic_state_off);

        return convertView;
    }
}
