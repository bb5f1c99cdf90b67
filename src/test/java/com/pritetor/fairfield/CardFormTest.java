/*
 * Drives the library card form with typed fields and simulated camera results, then checks what
 * the server received. Each test starts from a freshly opened form and an emptied server list of
 * submitted forms, so entry 0 of that list is always the test's own submission. photograph answers
 * the form's camera request with a small bitmap. submitWithPhotos supplies both photos, submits,
 * and parses the JSON that the server recorded.
 */
package com.pritetor.fairfield;

import static com.pritetor.fairfield.Screens.click;
import static com.pritetor.fairfield.Screens.idle;
import static com.pritetor.fairfield.Screens.open;
import static com.pritetor.fairfield.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import vendor.VendorServer;

/** The library card form. */
@RunWith(RobolectricTestRunner.class)
public class CardFormTest extends WithVendorServer
{
    CardFormActivity form;

    @Before
    public void openForm()
    {
        // The list is cleared before the form opens, so only this test's submissions appear in it.
        server.cardForms.clear();
        form = open(CardFormActivity.class);
    }

    private void type(int id, String text)
    {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private void fill(String choice)
    {
        // The application type is picked by tapping its visible label before the fields are typed,
        // because choosing Apply clears the card number.
        click(form, choice);
        type(R.id.txtFirstName, "Ada");
        type(R.id.txtLastName, "Lovelace");
        type(R.id.txtEmailAddress, "ada@example.org");
    }

    /** Taps a photo view and answers the camera intent with a picture. */
    private void photograph(int viewId)
    {
        form.findViewById(viewId).performClick();
        // The tap must start an image-capture activity for a result, and the next activity started
        // for a result is taken as that request.
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The answer carries its picture in the data extra, where image-capture results put a
        // thumbnail. An 8 by 8 bitmap is enough for the form to encode.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    private static AlertDialog alert()
    {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private JsonObject submitWithPhotos()
    {
        photograph(R.id.ivPhotoID);
        photograph(R.id.ivUtility);
        click(form, "Submit");
        // Polls the server's list until the upload arrives, then parses the first entry.
        waitFor("the card form", () -> !server.cardForms.isEmpty());
        return JsonParser.parseString(server.cardForms.get(0)).getAsJsonObject();
    }

    @Test
    public void newApplicationReachesTheServerAndCloses()
    {
        fill("Apply for a Card");
        JsonObject sent = submitWithPhotos();
        // The library code goes at the top level. The fields go under formData keyed by their
        // labels, and the photos go under formPhotos as PNG data URIs.
        assertEquals("cuyafalloh", sent.get("code").getAsString());
        JsonObject fields = sent.getAsJsonObject("formData");
        assertEquals("Ada", fields.get("First Name").getAsString());
        assertEquals("Lovelace", fields.get("Last Name").getAsString());
        assertEquals("ada@example.org", fields.get("Email Address").getAsString());
        assertEquals("NEW APPLICATION", fields.get("Application Type").getAsString());
        JsonObject photos = sent.getAsJsonObject("formPhotos");
        assertTrue(photos.get("Photo ID").getAsString().startsWith("data:image/png;base64,"));
        assertTrue(photos.get("Recent Utility Bill").getAsString().startsWith("data:image/png;base64,"));

        // The success dialog appears only after the upload. Its positive button finishes the form.
        waitFor("the success dialog", () -> "Form Submitted".equals(shadowOf(alert()).getTitle().toString()));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void renewalSendsTheCardNumber()
    {
        fill("Renew my Card");
        // The card number is typed after choosing Renew, while the field is visible.
        type(R.id.txtBarcode, "21234000012345");
        JsonObject fields = submitWithPhotos().getAsJsonObject("formData");
        assertEquals("RENEWAL", fields.get("Application Type").getAsString());
        assertEquals("21234000012345", fields.get("Library Card Number").getAsString());
    }

    @Test
    public void applyHidesAndClearsTheCardNumber()
    {
        // The number is typed while the field is still visible. Choosing Apply must both empty it
        // and hide it, and choosing Renew shows it again.
        type(R.id.txtBarcode, "21234000012345");
        click(form, "Apply for a Card");
        assertEquals("", ((EditText) form.findViewById(R.id.txtBarcode)).getText().toString());
        assertEquals(View.GONE, form.findViewById(R.id.txtBarcode).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.lblBarcode).getVisibility());
        click(form, "Renew my Card");
        assertEquals(View.VISIBLE, form.findViewById(R.id.txtBarcode).getVisibility());
    }

    @Test
    public void missingFieldOrPhotoIsRefusedAndNothingIsSent()
    {
        click(form, "Apply for a Card");
        // Both refusals come before any upload, so the dialogs are read without waiting.
        click(form, "Submit");
        assertTrue(shadowOf(alert()).getMessage().toString().startsWith("You must fill out all fields"));

        fill("Apply for a Card");
        photograph(R.id.ivPhotoID);
        click(form, "Submit");
        assertEquals("You must provide both a Photo ID and a Utility Bill.", shadowOf(alert()).getMessage().toString());
        // Neither refusal sent anything to the server.
        assertTrue(server.cardForms.isEmpty());
    }

    @Test
    public void serverFailureKeepsTheForm() throws Exception
    {
        // Stopping the server makes the upload fail. The finally block starts a new server and
        // stores it in the shared field for later tests.
        server.stop();
        try
        {
            fill("Apply for a Card");
            photograph(R.id.ivPhotoID);
            photograph(R.id.ivUtility);
            click(form, "Submit");
            waitFor("the error dialog", () -> "Error".equals(shadowOf(alert()).getTitle().toString()));
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // After the error the form stays open with its typed fields intact.
            assertFalse(form.isFinishing());
            assertEquals("Ada", ((EditText) form.findViewById(R.id.txtFirstName)).getText().toString());
        }
        finally
        {
            server = VendorServer.start();
        }
    }
}
