package com.pritetor.fairfield;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** What the tests share: opening screens, clicking what a person sees, waiting for the server. */
final class Screens
{
    private Screens()
    {
    }

    static <T extends Activity> T open(Class<T> screen)
    {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent)
    {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that the given screen started last, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> screen)
    {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", started);
        if (!screen.getName().equals(started.getComponent().getClassName()))
            fail("started " + started.getComponent().getClassName());
        return open(screen, started);
    }

    /** The visible view showing exactly this text, or null. */
    static View findText(View view, String text)
    {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    static void click(Activity screen, String text)
    {
        View view = findText(screen.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, view);
        view.performClick();
        idle();
    }

    static String title(Activity screen)
    {
        return ((TextView) screen.findViewById(R.id.lblTopTitle)).getText().toString();
    }

    /** The address that the screen's last start opened (a custom tab, or any ACTION_VIEW). */
    static String openedUrl(Activity screen)
    {
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertNotNull("nothing was opened", started);
        return started.getDataString();
    }

    /** Types into the screen's search terms field. */
    static void type(Activity screen, String terms)
    {
        ((TextView) screen.findViewById(R.id.txtSearchTerms)).setText(terms);
    }

    /** Selects the spinner's entry that reads label. */
    static void choose(Activity screen, int spinnerId, String label)
    {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++)
            if (label.equals(spinner.getItemAtPosition(i)))
                spinner.setSelection(i);
        idle();
    }

    /** The title of the latest dialog, or null when none was shown. */
    static String alertTitle()
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for the server's answers; fails after 10 s. */
    static void waitFor(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000;
        while (true)
        {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }
}
