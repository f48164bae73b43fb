/*
 * Runs three independent checks. The loyalty WebView must load a URL built from the signed-in
 * customer's stored details. The photo pager is hosted directly with replaceContentFragment and a
 * start-item argument, then paged back. The restaurant content provider is exercised through the
 * application's ContentResolver with insert, getType, update, delete and query.
 */
package com.fenviza.inrestoc.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.LoyaltyFragment;
import com.fenviza.inrestoc.fragments.PhotosDetailsFragment;
import com.fenviza.inrestoc.provider.FenviZaContract.Restaurant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


/** The loyalty page, the photo pager and the restaurant content provider. */
public class PagesTest extends ProfileTestBase {

    @Test
    public void loyaltyPageLoadsTheLoyaltyAddressForTheSignedInCustomer() throws Exception {
        HomeScreenActivity home = signIn("asha@example.com", "asha123");
        openSection(home, R.id.nav_item_loyalty);
        assertTrue(shown(home) instanceof LoyaltyFragment);
        WebView web = home.findViewById(R.id.webview);
        // The URL loads asynchronously, so the test polls until the shadow has recorded a load.
        waitFor("page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // The customer's phone carries the "91" prefix, and the name and email are URL-encoded:
        // the space becomes %20 and the @ becomes %40.
        assertEquals("https://loyalty.example/dinein?resId=5ce3884f6c0fdb09a42e4fc9&mode=loyalty&dial=1"
                + "&uphone=919876543210&uname=Asha%20Rao&uemail=asha%40example.com&sor=3", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(home.getString(R.string.loyalty), home.getSupportActionBar().getTitle());

        // The page may finish loading after the user has left the screen.
        openSection(home, R.id.nav_item_profile);
        // No assertion follows; the test only requires that this late callback, arriving after the
        // fragment was replaced, throws nothing.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void photoPagerPagesThroughTheOutletsPhotosFromTheGivenOne() throws Exception {
        HomeScreenActivity home = signIn("asha@example.com", "asha123");
        // Nothing in the app opens the pager yet; it is hosted as every screen is.
        PhotosDetailsFragment pager = PhotosDetailsFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt("item", 1);
        pager.setArguments(args);
        // Hosted through the same replaceContentFragment path and tag constant that the activity
        // uses for its screens.
        home.replaceContentFragment(pager, FenviZaConstant.PHOTOS_DETAILS_FRAGMENT_TAG);
        idle();
        ViewPager photos = home.findViewById(R.id.view_pager);
        assertEquals(2, photos.getAdapter().getCount());    // the selected outlet's two banner photos
        assertEquals(1, photos.getCurrentItem());
        // Paging back to 0 and idling lets the pager settle before the drawables are checked.
        photos.setCurrentItem(0);
        idle();
        assertEquals(0, photos.getCurrentItem());
        // Picasso hands loaded photos over in batches after a delay on the (paused) clock.
        waitFor("photos drawn", () -> {
            idle(250);
            // Both pages must exist as children, and each ImageView must hold a drawable, not
            // merely be laid out.
            return photos.getChildCount() == 2 && ((ImageView) photos.getChildAt(0)).getDrawable() != null
                    && ((ImageView) photos.getChildAt(1)).getDrawable() != null;
        });
        screenshot(home, "prof-photos");
    }

    @Test
    public void contentProviderKeepsRestaurants() {
        // The application's resolver goes through the registered provider, not a direct database
        // handle.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Restaurant.COLUMN_REST_NAME, "Spice Garden Indiranagar");
        // The same ContentValues is reused; the second put replaces the name, so the second row is
        // "Spice Garden Bandra".
        Uri first = resolver.insert(Restaurant.CONTENT_URI, values);
        values.put(Restaurant.COLUMN_REST_NAME, "Spice Garden Bandra");
        Uri second = resolver.insert(Restaurant.CONTENT_URI, values);
        assertNotNull(first);
        // The directory Uri reports the collection MIME type.
        assertEquals(Restaurant.CONTENT_TYPE, resolver.getType(Restaurant.CONTENT_URI));

        ContentValues renamed = new ContentValues();
        renamed.put(Restaurant.COLUMN_REST_NAME, "Spice Garden Juhu");
        // The update selects by _ID, so exactly one row changes: the second insert, renamed to
        // Juhu.
        assertEquals(1, resolver.update(Restaurant.CONTENT_URI, renamed, Restaurant._ID + " = ?",
                new String[]{second.getLastPathSegment()}));
        assertEquals(1, resolver.delete(Restaurant.CONTENT_URI, Restaurant._ID + " = ?",
                new String[]{first.getLastPathSegment()}));
        // Sorted by _ID; try-with-resources closes the cursor even when an assertion fails.
        try (Cursor c = resolver.query(Restaurant.CONTENT_URI, null, null, null, Restaurant._ID)) {
            // One row is left: the first row was deleted and the second was renamed.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Spice Garden Juhu", c.getString(c.getColumnIndex(Restaurant.COLUMN_REST_NAME)));
        }
    }
}
