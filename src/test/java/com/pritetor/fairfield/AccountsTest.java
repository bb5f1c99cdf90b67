/*
 * Drives the account screens end to end against the server that the tests' base class runs,
 * seeding accounts through a CTAccountManager built on the test application rather than through
 * the setup screen. store logs an account in and returns its Gson form, which items, the digital
 * card test and requestScreen pass on as the CHOSENACCOUNT extra, just as the menu does. Each test
 * then taps rows and dialog buttons through small helpers and polls with waitFor until the
 * server's answer reaches the screen. dialog answers null until a dialog with the wanted title is
 * the latest one showing, so it doubles as a wait condition.
 */
package com.pritetor.fairfield;

import static com.pritetor.fairfield.Screens.click;
import static com.pritetor.fairfield.Screens.findText;
import static com.pritetor.fairfield.Screens.follow;
import static com.pritetor.fairfield.Screens.open;
import static com.pritetor.fairfield.Screens.title;
import static com.pritetor.fairfield.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.fairfield.CTManageAccountItemsActivity.ManageAccountType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;


/**
 * Patron accounts through the real screens against the stand-in server (patrons.json: Alex Rivera
 * 21234000111111/1234, Sam Lee 21234000222222/5678). A tall screen lays out every row of a list.
 */
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends WithVendorServer
{
    @Test
    public void setupChecksAndStoresAccount()
    {
        CTAccountSetupActivity setup = open(CTAccountSetupActivity.class);
        ((EditText) setup.findViewById(R.id.txtBarcode)).setText("21234000111111");
        ((EditText) setup.findViewById(R.id.txtPin)).setText("1234");
        click(setup, "Add");
        // Adding finishes the screen only after the server has accepted the barcode and PIN, so
        // once it is finishing, the stored account already carries the name and expiry that the
        // server returned.
        waitFor("the screen to close", setup::isFinishing);
        CTPatronAccount stored = manager().getAllStoredAccounts().get(0);
        assertEquals("Alex Rivera", stored.name);
        assertEquals("12/31/2026", stored.expirationDate);
    }

    @Test
    public void menuOpensEachChoiceForTheTappedAccount()
    {
        store("21234000111111", "1234");
        ActivityController<AccountMenuActivity> opened = Robolectric.buildActivity(AccountMenuActivity.class).setup();
        AccountMenuActivity menu = opened.get();
        assertEquals("My Account", title(menu));
        // The second account is stored only after the menu has opened, so the menu can list it
        // only by reloading on pause and resume.
        store("21234000222222", "5678");
        opened.pause().resume();
        Screens.idle();
        // Choices 0 to 3 open the items screen with these request types. Choice 4 opens the
        // digital card, which gets no RequestType extra, so getSerializableExtra answers null for
        // it.
        Object[] types = {ManageAccountType.CHECKOUTS, ManageAccountType.HOLDS, ManageAccountType.BILLS, ManageAccountType.READING_HISTORY, null};
        for (int choice = 0; choice < 5; choice++)
        {
            tapRow(menu, "Sam Lee");
            // Tapping the row shows a dialog titled with the account's name, and clickOnItem picks
            // the choice at that index.
            shadowOf(dialog("Sam Lee")).clickOnItem(choice);
            Intent started = shadowOf(menu).getNextStartedActivity();
            Class<?> screen = choice < 4 ? CTManageAccountItemsActivity.class : CTDigitalLibraryCardActivity.class;
            assertEquals(screen.getName(), started.getComponent().getClassName());
            assertEquals(types[choice], started.getSerializableExtra("RequestType"));
            // CHOSENACCOUNT carries the patron as Gson text, so decoding it and checking the
            // barcode proves that the tapped account, the second one stored, was the one passed
            // on.
            assertEquals("21234000222222", new Gson().fromJson(started.getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class).barcode);
        }
        // Rows of the same list that are not accounts start the setup screen and the card sign-up
        // form.
        click(menu, "Add Account");
        assertEquals(CTAccountSetupActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        click(menu, "Library Card Sign-Up");
        assertEquals(CardFormActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void renewMovesDueDateOn()
    {
        CTManageAccountItemsActivity checkouts = items(ManageAccountType.CHECKOUTS, store("21234000111111", "1234"));
        waitFor("checkouts", () -> shows(checkouts, "Due: 07/01/2025"));
        assertTrue(shows(checkouts, "Fines: $3.50"));
        tapRow(checkouts, "Lanterns Live");
        click(checkouts, "RENEW SELECTED");
        // Positive on the confirmation sends the renewal, and the Renewed dialog appears only once
        // the server answers.
        button(dialog("Renew Item(s)"), AlertDialog.BUTTON_POSITIVE);
        waitFor("the renewal", () -> dialog("Renewed") != null);
        button(dialog("Renewed"), AlertDialog.BUTTON_POSITIVE);
        // The wait is on the renewed item's new due date. The old date is still on screen
        // afterwards, so the renewal did not move every checkout.
        waitFor("the new due date", () -> shows(checkouts, "Due: 07/22/2025"));
        assertTrue(shows(checkouts, "Due: 07/01/2025"));
    }

    @Test
    public void holdsCancelFreezeAndUnfreeze()
    {
        CTManageAccountItemsActivity holds = items(ManageAccountType.HOLDS, store("21234000111111", "1234"));
        waitFor("holds", () -> shows(holds, "Mountain Skies"));
        // Unfreeze runs first and leaves no hold showing Frozen, so the later Frozen check can
        // pass only because of the freeze.
        manageHold(holds, "Lost in the Stars", 2);
        assertFalse(shows(holds, "Frozen"));
        manageHold(holds, "The River Road", 1);
        assertTrue(shows(holds, "Frozen"));
        // Cancelling removes the hold's row entirely once the list reloads.
        manageHold(holds, "Mountain Skies", 0);
        assertFalse(shows(holds, "Mountain Skies"));
    }

    @Test
    public void billsShowTotalAndPayOpensPaymentPage()
    {
        CTManageAccountItemsActivity bills = items(ManageAccountType.BILLS, store("21234000111111", "1234"));
        // The total appears only after the bills have loaded, so it serves as the wait condition.
        waitFor("bills", () -> shows(bills, "Total Bills: $3.50"));
        assertTrue(shows(bills, "Night Train") && shows(bills, "Damaged") && shows(bills, "$1.50"));
        click(bills, "PAY FINES");
        // Paying hands the catalog's patron login page to the browser. Only the start of the
        // address is checked.
        assertTrue(Screens.openedUrl(bills).startsWith("https://library.example/client/en_US/default/search/patronlogin/"));
    }

    @Test
    public void readingHistoryShowsPastItems()
    {
        CTManageAccountItemsActivity history = items(ManageAccountType.READING_HISTORY, store("21234000111111", "1234"));
        waitFor("history", () -> shows(history, "Gardens of the North"));
        assertEquals("Reading History", title(history));
        assertTrue(shows(history, "Summer at the Lake"));
    }

    @Test
    public void digitalCardShowsPatronAndBarcode()
    {
        // The card screen takes the stored account's Gson directly, the same extra the menu's last
        // choice sends.
        Intent intent = new Intent().putExtra("CHOSENACCOUNT", store("21234000222222", "5678"));
        CTDigitalLibraryCardActivity card = open(CTDigitalLibraryCardActivity.class, intent);
        assertTrue(shows(card, "Sam Lee") && shows(card, "Expires: 06/30/2027") && shows(card, "21234000222222"));
        ImageView barcode = card.findViewById(R.id.imgBarcode);
        // A positive width shows that the barcode was rendered into a real bitmap.
        assertTrue(((BitmapDrawable) barcode.getDrawable()).getBitmap().getWidth() > 0);
    }

    @Test
    public void requestPlacesHoldWithPickupAndVolume() throws Exception
    {
        store("21234000111111", "1234");
        store("21234000222222", "5678");
        // Two volume ids make the request screen offer a volume choice. The record id is the one
        // the server's holds list must show afterwards.
        CTRequestItemActivity request = requestScreen("1005", "1005-1", "1005-2");
        ((Spinner) request.findViewById(R.id.accountSpinner)).setSelection(1);
        ((Spinner) request.findViewById(R.id.pickupSpinner)).setSelection(1);
        ((Spinner) request.findViewById(R.id.volumeSpinner)).setSelection(1);
        click(request, "Request");
        waitFor("the request", () -> dialog("Request Successful") != null);
        // Reads the second account's holds straight from the server, because the request screen
        // shows nothing of the placed hold. The response is passed as the assertion message, so a
        // failure prints it.
        String holds = post("holds", "barcode=21234000222222&pin=5678");
        assertTrue(holds, holds.contains("\"recordId\":\"1005\",\"title\":\"Ocean Atlas\",\"author\":\"Lena Fisher\","
                + "\"status\":\"Active\",\"pickupLocation\":\"NORTH\",\"volume\":\"1005-2\""));
        button(dialog("Request Successful"), AlertDialog.BUTTON_POSITIVE);
        // Confirming the success dialog closes the request screen.
        assertTrue(request.isFinishing());
    }

    @Test
    public void setupRefusesEmptyFieldsAndWrongPin()
    {
        CTAccountSetupActivity setup = open(CTAccountSetupActivity.class);
        ((EditText) setup.findViewById(R.id.txtBarcode)).setText("21234000111111");
        // With the PIN empty, the screen refuses at once without calling the server, so no wait is
        // needed.
        click(setup, "Add");
        assertNotNull(dialog("Missing Information"));
        ((EditText) setup.findViewById(R.id.txtPin)).setText("9999");
        // A wrong PIN does reach the server, and the screen shows the server's refusal with its
        // message.
        click(setup, "Add");
        waitFor("the refusal", () -> dialog("Unable to Add Account") != null);
        assertEquals("The barcode or PIN is not valid.", shadowOf(dialog("Unable to Add Account")).getMessage());
        assertFalse(setup.isFinishing());
        // The count goes through a fresh manager, so it reflects what was stored rather than any
        // state held by the screen.
        assertEquals(0, manager().numberOfAccounts());
    }

    @Test
    public void requestRefusalShowsServersMessage()
    {
        store("21234000111111", "1234");
        // The first account already holds record 1002 on the server, so the server refuses and its
        // own message is shown.
        CTRequestItemActivity request = requestScreen("1002");
        click(request, "Request");
        waitFor("the refusal", () -> dialog("Unable to Request") != null);
        assertEquals("You already have a hold on this item.", shadowOf(dialog("Unable to Request")).getMessage());
        button(dialog("Unable to Request"), AlertDialog.BUTTON_POSITIVE);
        // Dismissing the refusal leaves the screen open for another try.
        assertFalse(request.isFinishing());
    }

    @Test
    public void manageNeedsSelectionAndServerErrorIsReported()
    {
        String account = store("21234000111111", "1234");
        CTManageAccountItemsActivity holds = items(ManageAccountType.HOLDS, account);
        // MANAGE SELECTED appears once the holds have loaded, so it is the wait condition.
        waitFor("holds", () -> shows(holds, "MANAGE SELECTED"));
        click(holds, "MANAGE SELECTED");
        assertNotNull(dialog("No Items Selected"));

        // Copies the stored account with a PIN the server rejects. The stored account itself is
        // not changed.
        CTPatronAccount changedPin = new Gson().fromJson(account, CTPatronAccount.class);
        changedPin.pin = "0000";
        CTManageAccountItemsActivity checkouts = items(ManageAccountType.CHECKOUTS, new Gson().toJson(changedPin));
        waitFor("the error", () -> dialog("Error") != null);
        assertEquals("There was an error retrieving account details. Please try again later.", shadowOf(dialog("Error")).getMessage());
        // After a failed load the renew button is not shown.
        assertFalse(shows(checkouts, "RENEW SELECTED"));
    }

    /**
     * Each call builds a new manager on the test application with the v1 API version that
     * CTBaseActivity also sets, so it works on the accounts the screens read.
     */
    private static CTAccountManager manager()
    {
        CTAccountManager manager = new CTAccountManager(RuntimeEnvironment.getApplication());
        manager.setAPIVersion("v1", "cuyafalloh");
        return manager;
    }

    /** Adds the account as the setup screen does; its Gson, as the menu passes it on. */
    private static String store(String barcode, String pin)
    {
        // A one-slot array lets the anonymous listener hand back its result, since an inner class
        // may capture only effectively final locals.
        String[] added = new String[1];
        CTAccountManager manager = manager();
        manager.itemRequestListener = new CTAccountManager.CTAccountRequestListener()
        {
            public void didFailWithError(String message, int errorCode)
            {
                // Any failure throws an AssertionError that carries its message.
                throw new AssertionError(message);
            }

            public void itemRequestSuccessful(boolean success, String message, CTPatronAccount patron)
            {
                // Any success callback counts, whatever its flag says, and it ends the wait below.
                added[0] = new Gson().toJson(patron);
            }
        };
        manager.addAccount(barcode, pin);
        waitFor("the login", () -> added[0] != null);
        return added[0];
    }

    private static CTManageAccountItemsActivity items(ManageAccountType type, String account)
    {
        // These are the two extras the items screen reads: the request type as a serializable enum
        // and the account as Gson text.
        Intent intent = new Intent().putExtra("RequestType", type).putExtra("CHOSENACCOUNT", account);
        return open(CTManageAccountItemsActivity.class, intent);
    }

    /** The record's details screen, then its Request, as a patron with a stored account goes. */
    private static CTRequestItemActivity requestScreen(String recordId, String... volumeIds)
    {
        CTSearchResult item = new CTSearchResult();
        item.recordId = recordId;
        for (int i = 0; i < volumeIds.length; i++)
            item.volumes.put("Volume " + (i + 1), volumeIds[i]);
        CTItemDetailsActivity details = open(CTItemDetailsActivity.class, new Intent().putExtra("ITEM", new Gson().toJson(item)));
        // The request bar opens the request screen only when an account is stored. Otherwise it
        // shows a dialog asking for one.
        details.findViewById(R.id.layoutRequest).performClick();
        return follow(details, CTRequestItemActivity.class);
    }

    /** Selects the hold's row, then the Manage Items choice (0 cancel, 1 freeze, 2 unfreeze), and reloads. */
    private static void manageHold(CTManageAccountItemsActivity holds, String title, int choice)
    {
        tapRow(holds, title);
        click(holds, "MANAGE SELECTED");
        // clickOnItem picks by index, so the order 0 cancel, 1 freeze, 2 unfreeze must match the
        // dialog's list.
        shadowOf(dialog("Manage Items")).clickOnItem(choice);
        waitFor("the action", () -> dialog("Manage Account") != null);
        button(dialog("Manage Account"), AlertDialog.BUTTON_POSITIVE);
        // A ProgressDialog is an AlertDialog, so if the reload shows one it becomes the latest,
        // and this waits for it to close. Without one, the dismissed result dialog ends the wait
        // at once.
        waitFor("the reload", () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static boolean shows(Activity screen, String text)
    {
        // Searches only the activity's own window. Dialogs have windows of their own, so their
        // text never counts here.
        return findText(screen.getWindow().getDecorView(), text) != null;
    }

    private static void tapRow(Activity screen, String text)
    {
        // Only rows the list has laid out exist as child views, so a row outside the laid-out area
        // cannot be found.
        ListView list = screen.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++)
            if (findText(list.getChildAt(i), text) != null)
            {
                // Position and id are both the child index, which matches the adapter position
                // only while the list starts at its first row.
                list.performItemClick(list.getChildAt(i), i, i);
                // idle runs what the click posted, such as a dialog.
                Screens.idle();
                return;
            }
        throw new AssertionError("no row shows " + text);
    }

    /** The latest dialog if it is showing with this title, else null. */
    private static AlertDialog dialog(String title)
    {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // contentEquals compares the CharSequence title by its text. A dismissed dialog, or one
        // with another title, gives null so that waitFor keeps polling.
        return latest != null && latest.isShowing() && title.contentEquals(shadowOf(latest).getTitle()) ? latest : null;
    }

    private static void button(AlertDialog dialog, int which)
    {
        dialog.getButton(which).performClick();
        // idle lets the button's listener finish before the test continues.
        Screens.idle();
    }

    private static String post(String call, String body) throws Exception
    {
        HttpURLConnection conn = (HttpURLConnection) new URL("https://webservices.vendor.example/v1/account/" + call + "/").openConnection();
        // setDoOutput makes the connection send a POST with the form-encoded barcode and PIN as
        // its body.
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream())
        {
            out.write(body.getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream())
        {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
