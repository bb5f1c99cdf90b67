/*
 * Collects a library card application or renewal: the applicant's name and email, a card number,
 * and two camera photos (a photo ID and a utility bill). onTakePhotograph launches the camera, and
 * onActivityResult puts the returned image into the slot chosen by the tapped view, setting a flag
 * for that slot. onSubmit checks the fields and both flags, then encodes both photos as PNG data
 * URIs. It sends everything with the library code through CTFormHelper, whose onFormDidSubmit
 * callback closes the progress dialog and reports the outcome.
 */
package com.pritetor.fairfield;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pritetor.ctformshelper.CTFormHelper;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class CardFormActivity extends CTBaseActivity implements CTFormHelper.CTFormHelperListener
{
    /**
     * Endpoint given to CTFormHelper for every submission.
     */
    private static final String CARDFORM_URL = "https://webservices.mobileforms.example/v1/cardform/";

    /**
     * Id of the view tapped for the latest photograph; onActivityResult reads it to pick which
     * image slot to fill.
     */
    int iPhotoSelectionViewId;
    ImageView ivPhotoID, ivUtility;

    EditText txtFirstName, txtLastName, txtEmail, txtBarcode;
    RadioGroup rgpFormAction;
    RadioButton radioSelected;

    /**
     * Each flag is set only when a camera result arrives for its slot, and validatePhotos requires
     * both.
     */
    boolean blnIDPhotoSet = false, blnUtilityPhotoSet = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_main);

        screenName = "CARD SIGN-UP";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_cardform);
        stub.inflate();

        super.onCreate(savedInstanceState);

        ivPhotoID = (ImageView)findViewById(R.id.ivPhotoID);
        ivUtility = (ImageView)findViewById(R.id.ivUtility);
        txtFirstName = (EditText)findViewById(R.id.txtFirstName);
        txtLastName = (EditText)findViewById(R.id.txtLastName);
        txtEmail = (EditText)findViewById(R.id.txtEmailAddress);
        txtBarcode = (EditText)findViewById(R.id.txtBarcode);

        rgpFormAction = (RadioGroup)findViewById(R.id.renewOptions);
        // Choosing the apply option clears, disables and hides the card number and its label, so a
        // new application carries an empty number. Any other option enables and shows the field
        // again.
        rgpFormAction.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if ( rgpFormAction.getCheckedRadioButtonId() == R.id.radioApply)
                {
                    txtBarcode.setText("");
                    txtBarcode.setEnabled(false);
                    txtBarcode.setVisibility(View.GONE);

                    TextView label = (TextView)findViewById(R.id.lblBarcode);
                    label.setVisibility(View.GONE);
                }
                else
                {
                    txtBarcode.setEnabled(true);
                    txtBarcode.setVisibility(View.VISIBLE);

                    TextView label = (TextView)findViewById(R.id.lblBarcode);
                    label.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    public void onSubmit(View v)
    {
        Bundle analytics = new Bundle();
        analytics.putString("name", "Submit Card Application");
        mFirebaseAnalytics.logEvent("user_interaction", analytics);

        // Fields are checked before photos, so a form missing both gets only the fields message.
        if (!validateFields())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("You must fill out all fields including First Name, Last Name, "
            + "Email and Library Card Number.");

            builder.setCancelable(true);
            builder.setPositiveButton("Close",new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        else if (!validatePhotos())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("You must provide both a Photo ID and a Utility Bill.");

            builder.setCancelable(true);
            builder.setPositiveButton("Close",new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        else
        {
            HashMap<String, String> formData = new HashMap<>();
            HashMap<String, String> formPhotos = new HashMap<>();

            formData.put("First Name", txtFirstName.getText().toString());
            formData.put("Last Name", txtLastName.getText().toString());
            // For a new application this is the empty string left by the radio listener.
            formData.put("Library Card Number", txtBarcode.getText().toString());
            formData.put("Email Address", txtEmail.getText().toString());

            // validateFields has already ensured that an option is checked, so any option other
            // than apply counts as a renewal.
            if (rgpFormAction.getCheckedRadioButtonId() == R.id.radioApply)
                formData.put("Application Type", "NEW APPLICATION");
            else
                formData.put("Application Type", "RENEWAL");

            // The casts rely on setImageBitmap having wrapped each camera bitmap in a
            // BitmapDrawable, which the two flags confirm happened for both slots.
            formPhotos.put("Photo ID", convertBitmapToBase64String(((BitmapDrawable) ivPhotoID.getDrawable()).getBitmap()));
            formPhotos.put("Recent Utility Bill", convertBitmapToBase64String(((BitmapDrawable) ivUtility.getDrawable()).getBitmap()));

            // The form helper receives the library code and the two maps, each nested under its
            // own key.
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("code", currentLibrary.code);
            parameters.put("formData", formData);
            parameters.put("formPhotos", formPhotos);

            CTFormHelper helper = new CTFormHelper(this);
            helper.formsListener = this;
            helper.submitFormAsJSON(CARDFORM_URL, parameters);

            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Submitting...");
            pDialog.show();
        }
    }

    private boolean validatePhotos()
    {
        return blnIDPhotoSet && blnUtilityPhotoSet;
    }

    /**
     * Requires an action choice (-1 means none is checked) and a non-empty first name, last name
     * and email. The card number is not checked here, which fits the apply option, where it is
     * hidden and cleared.
     */
    private boolean validateFields()
    {
        if (rgpFormAction.getCheckedRadioButtonId() == -1)
            return false;

        if (txtFirstName.getText().length() == 0)
            return false;

        if (txtLastName.getText().length() == 0)
            return false;

        if (txtEmail.getText().length() == 0)
            return false;

        return true;
    }

    public void onTakePhotograph(View view)
    {
        Bundle analytics = new Bundle();
        analytics.putString("name", "Take Card Application Photograph");
        mFirebaseAnalytics.logEvent("user_interaction", analytics);

        // The tapped view's id serves both as the request code and as the remembered target for
        // the result.
        iPhotoSelectionViewId = view.getId();

        // With no output location given, the camera app returns a small thumbnail bitmap in the
        // result's 'data' extra, which onActivityResult reads.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), iPhotoSelectionViewId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // A cancelled capture leaves the flags and images as they were. The stored view id, not
        // requestCode, picks the slot, and any id other than the photo ID view fills the utility
        // bill slot.
        if (resultCode == RESULT_OK)
        {
            // Get the photograph
            Bitmap photograph = (Bitmap) intent.getExtras().get("data");

            if (iPhotoSelectionViewId == R.id.ivPhotoID)
            {
                blnIDPhotoSet = true;
                ivPhotoID.setImageBitmap(photograph);
            }
            else
            {
                blnUtilityPhotoSet = true;
                ivUtility.setImageBitmap(photograph);
            }
        }
    }

    /**
     * Encodes the bitmap as lossless PNG (the quality 100 has no effect for PNG) and returns a
     * data URI. Base64.DEFAULT wraps lines, so the string contains newlines. Example: 3000 PNG
     * bytes encode to 4000 Base64 characters before line breaks.
     */
    public String convertBitmapToBase64String(Bitmap bm)
    {
        String result;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        result = Base64.encodeToString(byteArray, Base64.DEFAULT);

        return "data:image/png;base64," + result;
    }

    /**
     * On success, a confirmation is shown whose Close button also finishes the activity. On
     * failure, the form stays filled in so the user can submit again.
     */
    @Override
    public void onFormDidSubmit(boolean success, int messageCode)
    {
        pDialog.dismiss();

        if (success)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Form Submitted");

            builder.setMessage("Your form has been submitted. The library will review and contact you within 5 days.");

            builder.setPositiveButton("Close", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    finish();
                }
            });

            builder.show();
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error");

            builder.setMessage("Unable to submit your form at this time. Please try again later or contact the library.");

            builder.setPositiveButton("Close", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    }

}
