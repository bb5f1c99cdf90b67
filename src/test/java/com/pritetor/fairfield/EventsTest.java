/*
 * Drives the events screens through Robolectric against the vendor server that WithVendorServer
 * starts once for the class: the events list, its filter screen and the event details. Each test
 * opens a screen, acts on visible text, then uses follow to open whatever screen that action
 * started, since Robolectric only records started intents. Server answers arrive asynchronously,
 * so list checks go through waitFor, which pumps the main looper until the rows match or 10 s
 * pass.
 */
package com.pritetor.fairfield;

import static com.pritetor.fairfield.Screens.alertTitle;
import static com.pritetor.fairfield.Screens.choose;
import static com.pritetor.fairfield.Screens.click;
import static com.pritetor.fairfield.Screens.findText;
import static com.pritetor.fairfield.Screens.follow;
import static com.pritetor.fairfield.Screens.idle;
import static com.pritetor.fairfield.Screens.open;
import static com.pritetor.fairfield.Screens.openedUrl;
import static com.pritetor.fairfield.Screens.title;
import static com.pritetor.fairfield.Screens.type;
import static com.pritetor.fairfield.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class EventsTest extends WithVendorServer
{
    @Test
    public void homeEventsListsNarrowsByTermsAndOpensARow()
    {
        HomeActivity home = open(HomeActivity.class);
        click(home, "Events");
        CTEventsActivity events = follow(home, CTEventsActivity.class);
        // Waits for the unfiltered list first so the row checks that follow start from a loaded
        // screen.
        waitForAll(events);
        // Mixed case on purpose: the rows expected next show that the search ignores case.
        type(events, "book CLUB");
        click(events, "Search");
        waitForRows(events, "Mystery Book Club", "Teen Book Club");
        // type replaces the field's text, so this search is for snacks alone, and it is submitted
        // through the keyboard's Done action on the terms field instead of the Search button.
        type(events, "snacks");
        ((TextView) events.findViewById(R.id.txtSearchTerms)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForRows(events, "Teen Book Club");
        CTEventDetailsActivity details = openRow(events, "Teen Book Club");
        assertEquals("Event Details", title(details));
        assertEquals("Teen Book Club", ((TextView) details.findViewById(R.id.eventTitle)).getText().toString());
    }

    @Test
    public void filterChoicesAndTermsGiveOnlyMatchingEvents()
    {
        CTEventsActivity events = open(CTEventsActivity.class);
        waitForAll(events);
        // The filter icon is clicked by id because it is an image with no text for click to find.
        events.findViewById(R.id.imgFilter).performClick();
        EventsParametersActivity parameters = follow(events, EventsParametersActivity.class);
        choose(parameters, R.id.spn_locations, "North Branch");
        choose(parameters, R.id.spn_ages, "Children");
        choose(parameters, R.id.spn_category, "Crafts");
        type(parameters, "take home");
        click(parameters, "Search");
        // The parameters screen starts a fresh events screen, so the rows are read from the one
        // follow opens, not from events.
        waitForRows(follow(parameters, CTEventsActivity.class), "Paper Crafts for Kids");
    }

    @Test
    public void detailsShowTheEventRegisterAndAddToCalendar()
    {
        CTEventDetailsActivity details = details("Mystery Book Club");
        String summary = "Discuss this month's mystery novel with other readers.";
        // findText only matches visible views with exactly this text, so the date and time lines
        // must be formatted exactly as written.
        for (String text : new String[] {"Mystery Book Club", summary, "Monday, January 11, 2027", "6:00 PM - 7:30 PM"})
            assertNotNull(text, findText(details.getWindow().getDecorView(), text));
        click(details, "Register Online");
        assertEquals("https://branch.example/events/101", openedUrl(details));
        click(details, "Add to Calendar");
        Intent calendar = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        // time(11, 18, 0) is January 11, 2027 at 18:00 local time, matching the 6:00 PM start
        // shown above; the 7:30 PM end gives time(11, 19, 30).
        assertEquals(time(11, 18, 0), calendar.getLongExtra("beginTime", 0));
        assertEquals(time(11, 19, 30), calendar.getLongExtra("endTime", 0));
        assertEquals("Mystery Book Club", calendar.getStringExtra("title"));
        assertEquals(summary, calendar.getStringExtra("description"));
        assertEquals("Community Room - Main Library", calendar.getStringExtra("eventLocation"));
    }

    @Test
    public void unparsableEndGivesA45MinuteEvent()
    {
        CTEventDetailsActivity details = details("Toddler Storytime");
        click(details, "Add to Calendar");
        // The end expected here is January 12 at 11:15 local time; the begin time is not checked.
        assertEquals(time(12, 11, 15), shadowOf(details).getNextStartedActivity().getLongExtra("endTime", 0));
        // with no calendar app to take it, the screen says so instead of crashing
        shadowOf(details.getApplication()).checkActivities(true);
        click(details, "Add to Calendar");
        assertEquals("Unable to Store Event. Do you have a calendar installed?", alertTitle());
    }

    @Test
    public void doneWithEmptyTermsShowsInvalidSearchTermsAndStartsNothing()
    {
        EventsParametersActivity parameters = open(EventsParametersActivity.class);
        ((TextView) parameters.findViewById(R.id.txtSearchTerms)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Runs the main looper so any dialog posted by the Done handling is shown before
        // alertTitle reads it.
        idle();
        assertEquals("Invalid Search Terms", alertTitle());
        assertNull(shadowOf(parameters).getNextStartedActivity());
    }

    @Test
    public void serverErrorShowsTheErrorAlert() throws Exception
    {
        // server is the class's shared instance from WithVendorServer, so stopping it makes the
        // list load fail.
        server.stop();
        try
        {
            open(CTEventsActivity.class);
            waitFor("error alert", () -> "Error".equals(alertTitle()));
            assertEquals("There was an error retrieving events. Please try again later.",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        finally
        {
            // Restarted even when the test fails, because later tests of this class, run in no
            // fixed order, and the AfterClass stop all use this field.
            server = VendorServer.start();
        }
    }

    /** The titles of the rows the events list shows. */
    private static List<String> rows(Activity events)
    {
        ListView list = events.findViewById(R.id.listView);
        List<String> titles = new ArrayList<>();
        // A list with no adapter yet gives an empty list; each row view is built fresh through
        // getView with no view to reuse, only to read its title.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.eventTitle)).getText().toString());
        return titles;
    }

    private static void waitForRows(Activity events, String... titles)
    {
        // Compares the whole list in order, so extra, missing or reordered rows keep waiting until
        // the timeout.
        waitFor(Arrays.toString(titles), () -> rows(events).equals(Arrays.asList(titles)));
    }

    private static void waitForAll(Activity events)
    {
        // Only the count is checked: exactly 7 rows; a list of 6 or 8 waits until waitFor fails
        // after 10 s.
        waitFor("all events", () -> rows(events).size() == 7);
    }

    private static CTEventDetailsActivity openRow(Activity events, String title)
    {
        // indexOf gives -1 for a title that is not shown; the position doubles as the row id
        // passed to performItemClick.
        int position = rows(events).indexOf(title);
        ((ListView) events.findViewById(R.id.listView)).performItemClick(null, position, position);
        return follow(events, CTEventDetailsActivity.class);
    }

    private static CTEventDetailsActivity details(String title)
    {
        CTEventsActivity events = open(CTEventsActivity.class);
        waitForAll(events);
        return openRow(events, title);
    }

    /** January 2027, local time. */
    private static long time(int day, int hour, int minute)
    {
        // Month 0 is January in GregorianCalendar; seconds and milliseconds are zero and the zone
        // is the JVM default.
        return new GregorianCalendar(2027, 0, day, hour, minute).getTimeInMillis();
    }
}
