/*
 * Checks the home, information, services, downloads and research screens: each link button opens
 * the right web address and each menu button starts the right screen, plus the shared top frame
 * and the connect screen. Unlike the event tests it does not extend WithVendorServer, so no vendor
 * server runs here. Expected addresses for most links come from the app's own library_config
 * resource through assertLinksByKey, while a few buttons are checked against fixed addresses;
 * screen buttons go through assertOpens, which relies on follow to check the started class.
 */
package com.pritetor.fairfield;

import static com.pritetor.fairfield.Screens.click;
import static com.pritetor.fairfield.Screens.findText;
import static com.pritetor.fairfield.Screens.follow;
import static com.pritetor.fairfield.Screens.open;
import static com.pritetor.fairfield.Screens.openedUrl;
import static com.pritetor.fairfield.Screens.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home, the link screens, location and hours, connect, the shared frame. */
@RunWith(RobolectricTestRunner.class)
public class FrameAndLinksTest
{
    /** Clicks each "button text", "website key" pair and checks the configured address opens. */
    private static void assertLinksByKey(Activity screen, String... textsAndKeys) throws Exception
    {
        // Reads the raw library_config resource as UTF-8 JSON and takes its customWebsites object,
        // so expected addresses follow the configuration instead of being written into the tests.
        JSONObject websites = new JSONObject(new String(RuntimeEnvironment.getApplication()
                .getResources().openRawResource(R.raw.library_config).readAllBytes(), "UTF-8"))
                .getJSONObject("customWebsites");
        // Arguments come in text, key pairs, so i steps by 2; an odd count throws on the missing
        // textsAndKeys[i + 1].
        for (int i = 0; i < textsAndKeys.length; i += 2)
        {
            click(screen, textsAndKeys[i]);
            // The button text is the assertion message; a key missing from customWebsites makes
            // getString throw instead.
            assertEquals(textsAndKeys[i], websites.getString(textsAndKeys[i + 1]), openedUrl(screen));
        }
    }

    private static void assertOpens(Activity screen, String text, Class<? extends Activity> target)
    {
        click(screen, text);
        // follow fails when nothing was started or a different screen was; the opened screen is
        // not used further.
        follow(screen, target);
    }

    @Test
    public void homeShowsWelcomeAndAsksForPermissions()
    {
        HomeActivity home = open(HomeActivity.class);
        assertEquals("Welcome", title(home));
        // Both permissions must be asked for in one request and in this order, since
        // assertArrayEquals compares position by position.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void homeLinksOpenPagesAndScreens() throws Exception
    {
        HomeActivity home = open(HomeActivity.class);
        assertLinksByKey(home, "Study Rooms", "studyRooms", "Summer Reading", "summerReading");
        click(home, "One Book, One Town");
        // This link's address is fixed here, not taken from customWebsites.
        assertEquals("https://branch.example/OBOT/", openedUrl(home));
        assertOpens(home, "Events", CTEventsActivity.class);
        assertOpens(home, "Search the Catalog", SearchMenuActivity.class);
        assertOpens(home, "My Account", AccountMenuActivity.class);
        assertOpens(home, "Library Information", LibraryInformationActivity.class);
        assertOpens(home, "Digital Downloads", DigitalDownloadsActivity.class);
        assertOpens(home, "Research and Learn", ResearchActivity.class);
        assertOpens(home, "Library Services", LibraryServicesActivity.class);
    }

    @Test
    public void libraryInformationLinks() throws Exception
    {
        LibraryInformationActivity information = open(LibraryInformationActivity.class);
        assertLinksByKey(information, "Hours", "hours", "E-Newsletter", "eNewsletter");
        click(information, "Facebook");
        assertEquals("https://www.facebook.com/SampleTownBranch?fref=ts", openedUrl(information));
        click(information, "Twitter");
        assertEquals("https://twitter.com/SampleTownBranch", openedUrl(information));
        click(information, "Instagram");
        assertEquals("https://www.instagram.com/sampletownbranch/", openedUrl(information));
    }

    @Test
    public void libraryServicesLinks() throws Exception
    {
        LibraryServicesActivity services = open(LibraryServicesActivity.class);
        assertLinksByKey(services, "Museum Passes", "museumPasses", "Mobile Printing", "mobilePrinting",
                "Study Rooms", "studyRooms", "Fax", "fax", "Scan Documents", "scan");
        click(services, "Meeting Rooms");
        assertEquals("https://branch.example/meetingrooms/", openedUrl(services));
        assertOpens(services, "Downloadables", DigitalDownloadsActivity.class);
    }

    @Test
    public void digitalDownloadsLinks() throws Exception
    {
        assertLinksByKey(open(DigitalDownloadsActivity.class), "Kanopy", "kanopy", "OverDrive", "overdrive",
                "Freegal", "freegal", "Hoopla", "hoopla", "RBdigital", "rbDigital",
                "Mango Languages", "mangoLanguages", "BookFlix", "bookflix");
    }

    @Test
    public void researchLinks() throws Exception
    {
        assertLinksByKey(open(ResearchActivity.class), "Lynda.com", "lynda", "Hoonuit", "hoonuit",
                "Consumer Reports", "consumerReports", "Tutor.com", "tutor", "CreativeBug", "creativeBug",
                "ReferenceUSA", "referenceUSA", "Value Line", "valueLine", "More Databases", "moreDatabases");
    }

    @Test
    public void frameTitlesEachScreenAndItsBarOpensSearchAccountAndHours()
    {
        ResearchActivity research = open(ResearchActivity.class);
        assertEquals("Research and Learn", title(research));
        // The filter icon belongs to the shared frame but stays hidden on this screen.
        assertEquals(View.GONE, research.findViewById(R.id.imgFilter).getVisibility());
        // Search, Account and Hours here are the frame's bar buttons, found by their text like any
        // other.
        assertOpens(research, "Search", SearchMenuActivity.class);
        assertOpens(research, "Account", AccountMenuActivity.class);
        click(research, "Hours");
        LocationHoursLibrary hours = follow(research, LocationHoursLibrary.class);
        assertEquals("Location & Hours", title(hours));
        assertNotNull(findText(hours.getWindow().getDecorView(), "North Branch"));
    }

    @Test
    public void connectOpensWithWhatTheBaseGives()
    {
        ConnectActivity connect = open(ConnectActivity.class);
        // Only checks that the screen opened and stayed open; its contents are not checked.
        assertFalse(connect.isFinishing());
        assertNotNull(connect.getWindow().getDecorView());
    }
}
