/*
 * Builds each event row from the cell layout, showing the title, "date at time", the library and
 * the room. New rows wrap the inflated layout in a LinearLayout, so recycled views can always be
 * cast back to LinearLayout.
 */
package com.pritetor.fairfield;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.cteventsmanager.CTEvent;

import java.util.List;

public class CTEventsAdapter extends ArrayAdapter<CTEvent> {
    String response;
    Context context;
    int resource;

    public CTEventsAdapter(Context context, int resource, List<CTEvent> items) {
        super(context, resource, items);
        // Only the layout id is kept, because getView inflates it for each new row.
        this.resource=resource;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        CTEvent e = getItem(position);

        LinearLayout eventView;

        if (view  == null) {
            eventView = new LinearLayout(getContext());
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resource, eventView, true);
        } else {
            eventView = (LinearLayout) view;
        }

        TextView eventTitle = (TextView)eventView.findViewById(R.id.eventTitle);
        TextView eventDateTime = (TextView)eventView.findViewById(R.id.eventDateTime);
        TextView eventLibrary = (TextView)eventView.findViewById(R.id.eventLocationType);
        TextView eventRoom = (TextView)eventView.findViewById(R.id.eventRoom);

        eventTitle.setText(e.title);
        // A date of "Monday" and a time of "6:00 PM" display as "Monday at 6:00 PM".
        eventDateTime.setText(e.date + " at " + e.time);
        eventLibrary.setText(e.library);
        eventRoom.setText(e.location);

        return eventView;
    }
}
