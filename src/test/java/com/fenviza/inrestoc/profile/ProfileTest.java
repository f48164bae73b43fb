/*
 * Signs in, opens the profile, and checks that the stored customer's fields are shown, with dates
 * as "day - month - year". The test then enters edit mode, sets dates through the material date
 * picker, supplies a gallery photo, saves, and checks the server record, the drawer header and the
 * profile. The date helpers chain together: openPicker taps a field and finds the picker fragment
 * by a string-resource tag, confirm presses its OK button, and pickDate selects a day between the
 * two. showsBlue renders a view into a bitmap, so the photo counts only once it is actually drawn.
 * The second test covers a customer without a phone, for both profile saving and feedback.
 */
package com.fenviza.inrestoc.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.FeedbackFragment;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.UserProfileFragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;

/** Profile: shown from the stored customer, edited, saved at the server; a gallery photo in profile and drawer. */
public class ProfileTest extends ProfileTestBase {

    /**
     * Waits for a non-empty name field, which shows the stored customer has been loaded into the
     * form.
     */
    static HomeScreenActivity openProfile(String user, String password) {
        HomeScreenActivity home = signIn(user, password);
        openSection(home, R.id.nav_item_profile);
        waitFor("profile", () -> shown(home) instanceof UserProfileFragment
                && text(root(home), R.id.user_profile_edittext_name).length() > 0);
        return home;
    }

    static DatePickerDialog openPicker(HomeScreenActivity home, int field, int tag) {
        home.findViewById(field).performClick();
        idle();
        // The tag is the text of the given string resource, so callers pass an R.string id, such
        // as R.string.user_bday.
        return (DatePickerDialog) home.getFragmentManager().findFragmentByTag(home.getString(tag));
    }

    static void confirm(DatePickerDialog picker) {
        // The OK button is looked up in the picker library's own R class; the idle call lets the
        // chosen date reach the field.
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
    }

    static void pickDate(HomeScreenActivity home, int field, int tag, int year, int month, int day) {
        DatePickerDialog picker = openPicker(home, field, tag);
        // The month is a zero-based Calendar constant, while the field shows it one-based: JULY is
        // displayed as "7" in "14 - 7 - 1990".
        picker.onDayOfMonthSelected(year, month, day);
        confirm(picker);
    }

    /**
     * Wraps epoch milliseconds in a Calendar in the default time zone, so the year and month read
     * back match the test's own clock.
     */
    static Calendar day(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return c;
    }

    /** The view as drawn: its centre pixel is the blue of the test's photo. */
    static boolean showsBlue(ImageView view) {
        // A view without a drawable, or not yet laid out, is reported as not blue; this also
        // avoids createBitmap, which rejects a width of 0.
        if (view.getDrawable() == null || view.getWidth() == 0) return false;
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(b));
        // Only the centre pixel is compared, so any scaling of the 64 × 64 photo still passes.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == Color.BLUE;
    }

    @Test
    public void editedProfileIsSavedAndAGalleryPhotoShowsInProfileAndDrawer() throws Exception {
        HomeScreenActivity home = openProfile("asha@example.com", "asha123");
        assertEquals("asha@example.com", text(root(home), R.id.user_profile_edittext_email));
        assertEquals("9876543210", text(root(home), R.id.user_profile_edittext_phone));
        assertEquals("5 - 3 - 1991", text(root(home), R.id.user_profile_edittext_bday));
        assertEquals("20 - 11 - 2016", text(root(home), R.id.user_profile_edittext_aniv));
        screenshot(home, "prof-profile");

        // The first tap on submit switches to edit mode, and the button then reads save_profile.
        home.findViewById(R.id.submit).performClick();
        assertEquals(home.getString(R.string.save_profile), text(root(home), R.id.submit));
        // Opening and confirming the picker without choosing a day must leave the stored birthday
        // unchanged.
        confirm(openPicker(home, R.id.user_profile_edittext_bday, R.string.user_bday));
        assertEquals("the picker opens on the stored birthday", "5 - 3 - 1991", text(root(home), R.id.user_profile_edittext_bday));
        ((EditText) home.findViewById(R.id.user_profile_edittext_name)).setText("Asha R");
        pickDate(home, R.id.user_profile_edittext_bday, R.string.user_bday, 1990, Calendar.JULY, 14);
        // The anniversary picker is found by its own tag string, R.string.user_aniv.
        pickDate(home, R.id.user_profile_edittext_aniv, R.string.user_aniv, 2015, Calendar.JANUARY, 2);
        assertEquals("14 - 7 - 1990", text(root(home), R.id.user_profile_edittext_bday));

        // The photo: the gallery answers with a content Uri of an image.
        home.findViewById(R.id.user_profile_display_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The first item in the photo dialog's list leads to a gallery pick, which the next lines
        // inspect.
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(FenviZaConstant.REQ_CODE_GALLERY, pick.requestCode);
        // A solid blue 64 × 64 PNG is the photo that showsBlue later looks for.
        Bitmap blue = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A MediaStore image Uri with id 42 makes the result look like a real gallery content Uri.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42");
        // Registering the stream lets the app's content resolver read the PNG bytes from this Uri.
        shadowOf(home.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor("photo in the profile", () -> showsBlue(home.findViewById(R.id.user_profile_display_image)));

        home.findViewById(R.id.submit).performClick();
        // Polls the test server until the new name arrives, since the save runs asynchronously.
        waitFor("saved at the server", () -> "Asha R".equals(server.user("asha@example.com").optString("name")));
        JSONObject asha = server.user("asha@example.com");
        // Dates are stored as epoch milliseconds: bdate reads back as 1990 and adate as JANUARY,
        // matching the picked values.
        assertEquals(1990, day(asha.getLong("bdate")).get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, day(asha.getLong("adate")).get(Calendar.MONTH));
        ImageView header = home.findViewById(R.id.nav_header_image);
        // The drawer header must show both the new name and the new photo.
        waitFor("drawer header", () -> "Asha R".equals(text(home.findViewById(R.id.nav_view), R.id.nav_header_name))
                && showsBlue(header));
        // After saving, the profile is shown again with the new display name.
        waitFor("profile shown again", () -> shown(home).getView() != null
                && "Asha R".equals(text(root(home), R.id.user_profile_display_name)));
        screenshot(home, "prof-profile-saved");
    }

    @Test
    public void aCustomerWithoutPhoneSeesAndSavesTheProfileAndFeedback() throws Exception {
        HomeScreenActivity home = openProfile("meera@example.com", "meera123");
        // This customer has no phone, so the field stays empty.
        assertEquals("", text(root(home), R.id.user_profile_edittext_phone));
        home.findViewById(R.id.submit).performClick();
        ((EditText) home.findViewById(R.id.user_profile_edittext_name)).setText("Meera I");
        home.findViewById(R.id.submit).performClick();
        waitFor("saved", () -> "Meera I".equals(server.user("meera@example.com").optString("name")));

        // The stored row is updated by its number, "91" and the shown one; this customer has none.
        openForOutlet(home, R.id.nav_item_feedback, "Koramangala");
        // As a result, the feedback form still shows the stored "Meera Iyer" rather than the saved
        // "Meera I".
        waitFor("feedback", () -> shown(home) instanceof FeedbackFragment
                && "Meera Iyer".equals(text(root(home), R.id.customer_name)));
        assertEquals("", text(root(home), R.id.customer_phone));
        // All three ratings of 4 average 4, so no comment is needed and the submit goes through.
        rate(home, "Food", 4);
        rate(home, "Service", 4);
        rate(home, "Ambience", 4);
        home.findViewById(R.id.submit).performClick();
        waitFor("thank-you panel", () -> visible(root(home), R.id.fb_response_layout));
        JSONObject sent = server.feedback().getJSONObject(server.feedback().length() - 1);
        // The old name is the one sent, along with the email.
        assertEquals("Meera Iyer", sent.getString("name"));
        assertEquals("meera@example.com", sent.getString("email"));
    }
}
