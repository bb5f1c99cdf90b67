/*
 * Drives the catalog screens (search menu, results, filters, new items and item details) against
 * the server that the base class runs, and reads result lists column by column. answered waits
 * until a screen's progress dialog has been dismissed, which marks the end of a search whether it
 * succeeded or failed. row builds each row through the adapter, so reading a list does not depend
 * on what is laid out. Search options can also go straight into SearchCatalogActivity as intent
 * extras, skipping the menu and filter screens.
 */
package com.pritetor.fairfield;

import static com.pritetor.fairfield.Screens.alertTitle;
import static com.pritetor.fairfield.Screens.choose;
import static com.pritetor.fairfield.Screens.click;
import static com.pritetor.fairfield.Screens.follow;
import static com.pritetor.fairfield.Screens.idle;
import static com.pritetor.fairfield.Screens.open;
import static com.pritetor.fairfield.Screens.openedUrl;
import static com.pritetor.fairfield.Screens.title;
import static com.pritetor.fairfield.Screens.type;
import static com.pritetor.fairfield.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest extends WithVendorServer
{
    @Test
    public void keywordSearchListsMatchingItems()
    {
        SearchMenuActivity menu = open(SearchMenuActivity.class);
        // Mixed-case terms still find the three River Road records, one per material, in the order
        // checked below.
        type(menu, "river ROAD");
        click(menu, "Search");
        SearchCatalogActivity results = answered(follow(menu, SearchCatalogActivity.class));
        assertEquals(Arrays.asList("The River Road", "The River Road", "The River Road"), column(results, R.id.lblTitle));
        assertEquals(Arrays.asList("Paperback", "Large Print", "DVD"), column(results, R.id.lblMaterial));
        assertEquals(Arrays.asList("Ann Marsh", "Ann Marsh", "Harbor Films"), column(results, R.id.lblAuthor));
        assertEquals(Arrays.asList("Harbor Press", "Harbor Press", "Harbor Films"), column(results, R.id.lblPublisher));
    }

    @Test
    public void materialButtonSearchesThatMaterialOnly()
    {
        SearchMenuActivity menu = open(SearchMenuActivity.class);
        // A material button opens a search screen bound to that material instead of searching at
        // once, and its title names the material.
        click(menu, "Large Print");
        CTSearchCatalogActivity search = follow(menu, CTSearchCatalogActivity.class);
        assertEquals("Search Large Print", title(search));
        type(search, "river");
        click(search, "Search");
        answered(search);
        // Only the Large Print edition comes back, although the terms match all three editions.
        assertEquals(Arrays.asList("Large Print"), column(search, R.id.lblMaterial));
    }

    @Test
    public void advancedSearchAppliesTheFilters()
    {
        SearchCatalogActivity search = open(SearchCatalogActivity.class);
        type(search, "the");
        View filter = search.findViewById(R.id.imgFilter);
        assertEquals(View.VISIBLE, filter.getVisibility());
        filter.performClick();
        SearchFiltersActivity filters = follow(search, SearchFiltersActivity.class);
        // The filters screen starts with the terms typed on the search screen.
        assertEquals("the", ((TextView) filters.findViewById(R.id.txtSearchTerms)).getText().toString());
        choose(filters, R.id.spnrMaterial, "Paperback");
        choose(filters, R.id.spnrAudience, "Adult Fiction");
        click(filters, "Limit to available items");
        click(filters, "Search");
        SearchCatalogActivity results = answered(follow(filters, SearchCatalogActivity.class));
        // Filtered results show the chosen material as an upper-case title.
        assertEquals("SEARCH PAPERBACK", title(results));
        // "the" also finds Lost in the Stars (young adult, out) and the other River Roads.
        assertEquals(Arrays.asList("The River Road"), column(results, R.id.lblTitle));
        assertEquals(Arrays.asList("Paperback"), column(results, R.id.lblMaterial));
    }

    @Test
    public void newAndOnOrderListsItsMaterialOnOpen()
    {
        SearchMenuActivity menu = open(SearchMenuActivity.class);
        click(menu, "New and On Order");
        // New and On Order searches as soon as it opens, with no terms typed, and is titled with
        // its material.
        NewItemSearchActivity items = answered(follow(menu, NewItemSearchActivity.class));
        assertEquals("Paperback", title(items));
        assertEquals(Arrays.asList("The River Road", "Lost in the Stars"), column(items, R.id.lblTitle));
        items.findViewById(R.id.imgFilter).performClick();
        // follow fails unless the filter icon started the filters screen.
        follow(items, SearchFiltersActivity.class);
    }

    @Test
    public void itemDetailsShowServerHtmlToggleAndAskForAnAccount()
    {
        CTItemDetailsActivity details = details("gardens");
        WebView webView = details.findViewById(R.id.webView);
        // The details HTML comes from the server and is loaded through loadDataWithBaseURL, so the
        // wait polls the web view's shadow until data arrives.
        waitFor("details", () -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertEquals("<h2>Gardens of the North</h2><p>Peter Lund. Fieldstone, Other Book.</p><p>Adult Nonfiction, available.</p>",
                shadowOf(webView).getLastLoadDataWithBaseURL().data);

        View content = details.findViewById(R.id.layoutCellContent);
        ImageView arrow = details.findViewById(R.id.imgArrow);
        // Each tap on the details header toggles the content and swaps the arrow. The arrow is
        // checked through the resource its drawable was created from.
        details.findViewById(R.id.layoutDetails).performClick();
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(R.drawable.cell_arrowdown_dark, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        details.findViewById(R.id.layoutDetails).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(R.drawable.cell_arrowup_dark, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        // With no stored account, the request bar shows a dialog, and its OK button starts the
        // account setup screen.
        assertEquals("REQUEST ITEM", action(details));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Accounts Configured", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(CTAccountSetupActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void digitalItemOpensItsContent()
    {
        CTItemDetailsActivity details = details("coders");
        // A digital record's action bar reads differently and opens the record's content address
        // instead of a request.
        assertEquals("VIEW DIGITAL CONTENT", action(details));
        assertEquals("https://ebooks.example/teen-coders", openedUrl(details));
    }

    @Test
    public void availabilityMaterialAndAudienceCodesNarrowResults()
    {
        // LIMITTOAVAILABLE drops the Large Print edition. The material and audience extras filter
        // together or alone, and an empty material places no limit.
        Intent available = searchIntent("RIVER road", "").putExtra("LIMITTOAVAILABLE", true);
        assertEquals(Arrays.asList("Paperback", "DVD"), column(answered(open(SearchCatalogActivity.class, available)), R.id.lblMaterial));
        Intent materialAndAudience = searchIntent("o", "Other Book").putExtra("AUDIENCE", "Adult Nonfiction");
        assertEquals(Arrays.asList("Gardens of the North", "Ocean Atlas"), column(answered(open(SearchCatalogActivity.class, materialAndAudience)), R.id.lblTitle));
        Intent audienceOnly = searchIntent("e", "").putExtra("AUDIENCE", "Young Adult");
        assertEquals(Arrays.asList("Lost in the Stars", "Teen Coders"), column(answered(open(SearchCatalogActivity.class, audienceOnly)), R.id.lblTitle));
    }

    @Test
    public void emptyTermsAndNoResultsShowAlerts()
    {
        // An empty search screen refuses with No Search Terms, while the menu's own check titles
        // its alert Invalid Search Terms.
        SearchCatalogActivity search = open(SearchCatalogActivity.class);
        click(search, "Search");
        assertEquals("No Search Terms", alertTitle());
        SearchMenuActivity menu = open(SearchMenuActivity.class);
        click(menu, "Search");
        assertEquals("Invalid Search Terms", alertTitle());

        // A search that matches nothing still dismisses its progress dialog, so answered returns
        // before the No Results alert is read.
        answered(open(SearchCatalogActivity.class, searchIntent("zebra", "")));
        assertEquals("No Results", alertTitle());
    }

    @Test
    public void serverErrorShowsAlert() throws Exception
    {
        SearchMenuActivity menu = open(SearchMenuActivity.class);
        click(menu, "DVD");
        CTSearchCatalogActivity search = follow(menu, CTSearchCatalogActivity.class);
        type(search, "river");
        // The server stops only after the search screen has opened, so only the search itself
        // fails. It is restarted in finally before the assertions, so a failed wait still leaves a
        // server for the next test.
        server.stop();
        try
        {
            click(search, "Search");
            answered(search);
        }
        finally
        {
            server = VendorServer.start();
        }
        assertEquals("Error", alertTitle());
        assertEquals("There was an error retrieving results. Please try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void coversShowFetchedImageOrDefault()
    {
        // Gardens has no cover, Stars has one, Ocean Atlas names a cover the server lacks.
        SearchCatalogActivity results = answered(open(SearchCatalogActivity.class, searchIntent("o", "Other Book")));
        assertEquals(Arrays.asList("Gardens of the North", "Stars for Beginners", "Ocean Atlas"), column(results, R.id.lblTitle));
        ImageView none = row(results, 0).findViewById(R.id.coverImage);
        ImageView real = row(results, 1).findViewById(R.id.coverImage);
        ImageView missing = row(results, 2).findViewById(R.id.coverImage);
        // A drawable built from fetched bytes has no source resource, so it differs from
        // defaultcover once the download lands. The record with no cover and the one the server
        // lacks keep the default.
        waitFor("a fetched cover", () -> shown(real) != R.drawable.defaultcover);
        assertEquals(R.drawable.defaultcover, shown(none));
        // The fetched image keeps the intrinsic width of 40 that the server's cover has.
        assertEquals(40, real.getDrawable().getIntrinsicWidth());
        assertEquals(R.drawable.defaultcover, shown(missing));
    }

    private static Intent searchIntent(String terms, String material)
    {
        return new Intent().putExtra("searchterm", terms).putExtra("MATERIAL", material);
    }

    /** Waits until the screen's search has its answer. */
    private static <T extends CTBaseActivity> T answered(T screen)
    {
        // The progress dialog may not exist yet while the search is still starting, hence the null
        // check. idle then runs any work still queued on the main looper.
        waitFor("the search answer", () -> screen.pDialog != null && shadowOf(screen.pDialog).hasBeenDismissed());
        idle();
        return screen;
    }

    /** The list's row as the list builds it. */
    private static View row(CTBaseActivity screen, int position)
    {
        ListView list = screen.findViewById(R.id.listView);
        // A null convertView makes the adapter build a fresh row, independent of what the list has
        // laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> column(CTBaseActivity screen, int field)
    {
        List<String> texts = new ArrayList<>();
        // getCount is the adapter's item count, so rows that were never laid out are included.
        for (int i = 0; i < ((ListView) screen.findViewById(R.id.listView)).getCount(); i++)
            texts.add(((TextView) row(screen, i).findViewById(field)).getText().toString());
        return texts;
    }

    private static int shown(ImageView image)
    {
        // The resource id the shown drawable was created from. A drawable that did not come from a
        // resource gives a value other than any drawable id checked here.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Taps the details' action bar and answers its label. */
    private static String action(CTItemDetailsActivity details)
    {
        details.findViewById(R.id.layoutRequest).performClick();
        // idle lets the tap's effects land before the label is read.
        idle();
        return ((TextView) details.findViewById(R.id.lblActionTitle)).getText().toString();
    }

    /** Searches for the terms and opens the first result's details. */
    private static CTItemDetailsActivity details(String terms)
    {
        SearchCatalogActivity results = answered(open(SearchCatalogActivity.class, searchIntent(terms, "")));
        ListView list = results.findViewById(R.id.listView);
        // Position and id are both 0, the first result.
        list.performItemClick(row(results, 0), 0, 0);
        return follow(results, CTItemDetailsActivity.class);
    }
}
