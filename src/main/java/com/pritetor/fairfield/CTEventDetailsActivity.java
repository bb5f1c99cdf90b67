/*
 * Shows one event passed in as JSON and offers two actions: opening its registration link and
 * handing the event to a calendar app through an edit intent. Both actions log to Firebase, and
 * registration also logs to Google Analytics. Start and end times come from the event's iCal-style
 * strings, with fallbacks when they do not parse.
 */
package com.pritetor.fairfield;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.pritetor.cteventsmanager.CTEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CTEventDetailsActivity extends CTBaseActivity {

    CTEvent chosenEvent;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "Event Details";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_eventdetails);
        stub.inflate();

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        Gson gson = new Gson();
        // The launching intent must carry the event JSON under CHOSENEVENT, as CTEventsActivity
        // puts it there.
        chosenEvent = gson.fromJson(extras.getString("CHOSENEVENT"), CTEvent.class);

        TextView eventTitle = (TextView) findViewById(R.id.eventTitle);
        TextView eventDetails = (TextView) findViewById(R.id.eventDetails);
        TextView eventDate = (TextView) findViewById(R.id.eventDate);
        TextView eventTime = (TextView) findViewById(R.id.eventTime);

        eventTitle.setText(chosenEvent.title);
        eventDetails.setText(chosenEvent.summary);
        eventDate.setText(chosenEvent.date);
        eventTime.setText(chosenEvent.time);

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void registerOnline(View v) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Event Registration Online")
                .build());

        Bundle bundle = new Bundle();
        bundle.putString("name", "Register Event Online");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // The event's link opens in the inherited customTabsIntent.
        customTabsIntent.launchUrl(this, Uri.parse(chosenEvent.link));
    }

    public void onAddToCalendar(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Add Event to Calendar");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        // The pattern expects eight date digits, a literal T, then six time digits. Parsing uses
        // the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        // This starts as the current time, so if iCalStart cannot be parsed the calendar entry
        // begins now instead of the action failing.
        Date startTime = new Date();
        try {
            startTime = sdf.parse(chosenEvent.iCalStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // beginTime, endTime, allDay, title, description and eventLocation are the extra names the
        // Android calendar insert and edit screen reads. Times are epoch milliseconds.
        intent.putExtra("beginTime", startTime.getTime());
        intent.putExtra("allDay", false);

        // The end-time extras are only put on the intent once parsing succeeds. The title,
        // description and location are then set the same way in both branches.
        // A failure to start the calendar, in either branch, falls to the alert below.
        try {
            try {
                Date endTime = sdf.parse(chosenEvent.iCalEnd);
                intent.putExtra("endTime", endTime.getTime());
                intent.putExtra("title", chosenEvent.title);
                intent.putExtra("description", chosenEvent.summary);
                intent.putExtra("eventLocation", chosenEvent.location + " - " + chosenEvent.library);
                startActivity(intent);
            } catch (ParseException e) {
                e.printStackTrace();
                // no parsable end time: assume a 45 minute event
                Date endTime = new Date(startTime.getTime() + 45*60000);
                intent.putExtra("endTime", endTime.getTime());
                intent.putExtra("title", chosenEvent.title);
                intent.putExtra("description", chosenEvent.summary);
                intent.putExtra("eventLocation", chosenEvent.location + " - " + chosenEvent.library);
                startActivity(intent);
            }
        } catch(Exception e) {
            CharSequence[] items = {"Close"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Unable to Store Event. Do you have a calendar installed?");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Choosing Close needs no further action, because tapping an item dismisses
                    // the dialog.
                    return;
                }
            });
            builder.show();
        }
    }
}
