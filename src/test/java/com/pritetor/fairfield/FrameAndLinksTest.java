package com.pritetor.fairfield;

import static com.pritetor.fairfield.Screens.click;
import static com.pritetor.fairfield.Screens.follow;
import static com.pritetor.fairfield.Screens.open;
import static com.pritetor.fairfield.Screens.openedUrl;
import static com.pritetor.fairfield.Screens.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameAndLinksTest
{
    @Test
    public void homeShowsWelcomeAndAsksForPermissions()
    {
        HomeActivity home = open(HomeActivity.class);
        assertEquals("Welcome", title(home));
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void homeStudyRoomsOpensConfiguredAddress()
    {
        HomeActivity home = open(HomeActivity.class);
        click(home, "Study Rooms");
        assertEquals("https://branch.example/studyrooms/", openedUrl(home));
    }

    @Test
    public void frameHoursOpensLocationAndHours()
    {
        LibraryServicesActivity services = open(LibraryServicesActivity.class);
        click(services, "Hours");
        assertEquals("Location & Hours", title(follow(services, LocationHoursLibrary.class)));
    }
}
