/*
 * Expandable list adapter for trip reports in which each report is one group with exactly one
 * child, both backed by the same TripReport. Group rows show departure, arrival, travel and rest
 * times, distance, and a date header that appears only when a trip's end date differs from the
 * previous trip's. Child rows show the start place, end place and driver. Rows keep their views in
 * holder objects stored as view tags. Expanding a group collapses all the others through
 * tripReportsListView, so the context must be an Activity containing that view.
 */
package com.belderel.poltrack.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belderel.poltrack.R;
import com.belderel.poltrack.businesslogic.Settings;
import com.belderel.poltrack.businesslogic.TripReport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class TripDetailsListViewAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    /**
     * One list backs both groups and children. Its order drives the date headers, since each row
     * is compared with the one before it.
     */
    private ArrayList<TripReport> tripReports = null;
    /**
     * The date-time formatter parses report strings, and the date-only formatter reduces them to a
     * day for the header comparison.
     */
    SimpleDateFormat localDateTimeFormat = new SimpleDateFormat(Settings.localDateTimeFormattingString, Locale.getDefault());
    SimpleDateFormat localDateFormat = new SimpleDateFormat(Settings.localDateFormattingString, Locale.getDefault());

    public TripDetailsListViewAdapter(Context context, ArrayList<TripReport> tripReports){
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.tripReports = tripReports;
    }

    @Override
    public int getGroupCount() {
        return tripReports.size();
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // Each trip has exactly one detail child.
        return 1;
    }


    @Override
    public TripReport getGroup(int groupPosition) {
        return tripReports.get(groupPosition);
    }


    @Override
    public TripReport getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because the child is the group's own report.
        return tripReports.get(groupPosition);
    }


    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they are not stable across list changes and hasStableIds
        // reports false.
        return groupPosition;
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        GroupViewHolder holder;
        View resultView = convertView;
        // A fresh row is inflated and its views cached in a holder. A recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            resultView = inflater.inflate(R.layout.list_view_cell_report_details_group_row, null);
            holder = new GroupViewHolder();

            holder.arrivalTextView = (TextView) resultView.findViewById(R.id.arrivalTextView);
            holder.departureTextView = (TextView) resultView.findViewById(R.id.departureTextView);
            holder.travelTimeTextView = (TextView) resultView.findViewById(R.id.travelTimeTextView);
            holder.restTimeTextView = (TextView) resultView.findViewById(R.id.restTimeTextView);
            holder.distanceTextView = (TextView) resultView.findViewById(R.id.distanceTextView);
            holder.dotsTextView = (TextView) resultView.findViewById(R.id.dotsTextView);
            holder.dateChangeTextView = (TextView) resultView.findViewById(R.id.dateChangeTextView);

            resultView.setTag(holder);
        } else {
            holder = (GroupViewHolder) resultView.getTag();
        }

        holder.departureTextView.setText(getGroup(groupPosition).getDatetimeBegin());
        holder.arrivalTextView.setText(getGroup(groupPosition).getDatetimeEnd());
        holder.travelTimeTextView.setText(getGroup(groupPosition).getTimeTravel());
        holder.restTimeTextView.setText(getGroup(groupPosition).getTimeRest());
        // The distance gets a unit suffix, so a distance of 12.5 shows as "12.5 km".
        holder.distanceTextView.setText(String.format("%s km", getGroup(groupPosition).getDistance()));

        // The dots show only on collapsed rows.
        if (isExpanded)
            holder.dotsTextView.setVisibility(View.GONE);
        else
            holder.dotsTextView.setVisibility(View.VISIBLE);

        try
        {
            // The first row always gets a header because there is no earlier trip to compare with.
            if(groupPosition == 0)
            {
                // The end date-time is parsed with the date-time pattern and reformatted to a date
                // only. Trips ending at 08:10 and 17:45 on the same day therefore give equal
                // strings.
                String tripDateTemp = localDateFormat.format(localDateTimeFormat.parse(getGroup(groupPosition).getDatetimeEnd()));
                holder.dateChangeTextView.setVisibility(View.VISIBLE);
                holder.dateChangeTextView.setText(tripDateTemp);
            }
            else {

                String tripDateTemp = localDateFormat.format(localDateTimeFormat.parse(getGroup(groupPosition).getDatetimeEnd()));
                String tripDateTempPrevious = localDateFormat.format(localDateTimeFormat.parse(getGroup(groupPosition-1).getDatetimeEnd()));
                // A header appears only when the day changes from the previous row. A list not
                // ordered by date can show the same day's header more than once.
                if (!tripDateTemp.equals(tripDateTempPrevious)) {
                    holder.dateChangeTextView.setVisibility(View.VISIBLE);
                    holder.dateChangeTextView.setText(tripDateTemp);
                } else {
                    holder.dateChangeTextView.setVisibility(View.GONE);
                }
            }
        }
        catch (ParseException e)
        {
            // If a string does not match the pattern, the header keeps whatever visibility and
            // text the recycled view last had.
            e.printStackTrace();
        }

        return resultView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        View resultView = convertView;
        if (convertView == null) {
            resultView = inflater.inflate(R.layout.list_view_cell_report_details_child_row, null);
            holder = new ChildViewHolder();

            holder.toTextView = (TextView) resultView.findViewById(R.id.toTextView);
            holder.fromTextView = (TextView) resultView.findViewById(R.id.fromTextView);
            holder.driverNameTextView = (TextView) resultView.findViewById(R.id.driverNameTextView);

            resultView.setTag(holder);

        } else {
            holder = (ChildViewHolder) resultView.getTag();
        }

        holder.toTextView.setText(getChild(groupPosition, childPosition).getPlaceEnd());
        holder.fromTextView.setText(getChild(groupPosition, childPosition).getPlaceBegin());
        holder.driverNameTextView.setText(getChild(groupPosition, childPosition).getDriver());

        // A driver given as the literal text "null" is shown as the none string resource.
        if(getChild(groupPosition, childPosition).getDriver().equals("null"))
            holder.driverNameTextView.setText(R.string.activity_trip_details_none);

        return resultView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(final int groupPosition) {

        // Hide three dots of the expanded group and collapse all other groups

        ExpandableListView tripReportsListView = (ExpandableListView)((Activity)mContext).findViewById(R.id.tripReportsListView);
        View groupView = getGroupView(groupPosition, true, null, tripReportsListView);
        TextView dots = (TextView)groupView.findViewById(R.id.dotsTextView);
        dots.setVisibility(View.GONE);

        // Collapsing every group except the one just opened keeps at most one trip expanded at a
        // time.
        for (int i = 0; i < getGroupCount(); i++){
            if(i != groupPosition)
                tripReportsListView.collapseGroup(i);
        }

    }

    /**
     * Holds a child row's text views in the row's tag so a recycled row skips findViewById.
     */
    public static final class ChildViewHolder {
        TextView driverNameTextView;
        TextView fromTextView;
        TextView toTextView;

    }

    /**
     * Holds a group row's text views, including the date header and dots, in the row's tag for
     * reuse.
     */
    public static final class GroupViewHolder {
        TextView departureTextView;
        TextView arrivalTextView;
        TextView travelTimeTextView;
        TextView restTimeTextView;
        TextView distanceTextView;
        TextView dateChangeTextView;
        public TextView dotsTextView;
    }



}
