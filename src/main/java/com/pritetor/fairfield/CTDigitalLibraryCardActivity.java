/*
 * Shows a patron's digital library card and draws its barcode. The account comes from the
 * launching intent as JSON, or is the first stored account when that extra is absent or cannot be
 * parsed. The barcode, name and expiry labels are filled from that account, and its barcode is
 * drawn as a Code 128 image built column by column from a one-row ZXing matrix. A screen view is
 * then sent to analytics.
 */
package com.pritetor.fairfield;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

public class CTDigitalLibraryCardActivity extends CTBaseActivity {

    ImageView imgLibraryCard, imgBarcode;
    TextView lblPatronBarcode, lblPatronName, lblPatronExpiration;
    CTPatronAccount currentPatronAccount;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "Digital Library Card";

        // The stub is inflated before super.onCreate, so this screen's own layout is already in
        // place when the base class's setup runs.
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_digitalcard);
        stub.inflate();

        super.onCreate(savedInstanceState);

        lblPatronBarcode = (TextView) findViewById(R.id.lblBarcode);
        lblPatronName = (TextView) findViewById(R.id.lblName);
        lblPatronExpiration = (TextView) findViewById(R.id.lblExpiration);

        imgLibraryCard = (ImageView) findViewById(R.id.imgLibraryCard);
        imgBarcode = (ImageView) findViewById(R.id.imgBarcode);

        try {
            Gson gson = new Gson();
            // A missing extra gives null, which Gson turns into a null account, handled just
            // below. Malformed JSON throws and lands in the catch. Both fallbacks call get(0), so
            // at least one stored account is expected.
            String stringToDeserialize = getIntent().getStringExtra("CHOSENACCOUNT");
            this.currentPatronAccount = gson.fromJson(stringToDeserialize, CTPatronAccount.class);
            if (this.currentPatronAccount == null) {
                this.currentPatronAccount = accountManager.getAllStoredAccounts().get(0);
            }
        } catch (Exception e) {
            this.currentPatronAccount = accountManager.getAllStoredAccounts().get(0);
        }

        try {
            lblPatronBarcode.setText(currentPatronAccount.barcode);
            lblPatronName.setText(currentPatronAccount.name);
            lblPatronExpiration.setText("Expires: " + currentPatronAccount.expirationDate);

            //generate Code 128 barcode
            int pixelWidth = densityPixelsToPixels(260);
            int pixelHeight = densityPixelsToPixels(60);
            imgBarcode.setImageBitmap(createBarcodeBitmap(currentPatronAccount.barcode, pixelWidth, pixelHeight));
        } catch (WriterException e) {
            e.printStackTrace();
        }

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    private Bitmap createBarcodeBitmap(String data, int barcodeWidth, int barcodeHeight) throws WriterException {
        // Printable ASCII, which Code 128 holds, is encoded as it stands; only other characters
        // are percent-escaped before encoding.
        data = Uri.encode(data, " \"#$%&+,/:;<=>?@[\\]^`{|}");

        final int WHITE = 0xFFFFFFFF;
        final int BLACK = 0xFF000000;

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // Only one row is requested because each column of a linear barcode is a single colour;
        // height comes from stretching each column below. The matrix can be wider than
        // barcodeWidth, so the bitmap takes the matrix width.
        BitMatrix bitMatrix = multiFormatWriter.encode(data, BarcodeFormat.CODE_128, barcodeWidth, 1);
        int bitMatrixWidth = bitMatrix.getWidth();

        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, barcodeHeight, Bitmap.Config.ARGB_8888);

        // Each column's bit fills a full-height strip. With stride and width both 1, setPixels
        // writes the array straight down column x, so a height of 150 gives 150 identical pixels.
        for (int x = 0; x < bitMatrixWidth; x++) {
            int[] pixels = new int[barcodeHeight];
            Arrays.fill(pixels, bitMatrix.get(x, 0) ? BLACK : WHITE);
            bitmap.setPixels(pixels, 0, 1, x, 0, 1, barcodeHeight);
        }

        return bitmap;
    }
}
