package com.fenviza.inrestoc.util;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.menu.view.MenuAddons;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers shared by the screens: keyboard, sizes and views, the outlet lists of the B2C
 * config, and the cart rules for customized items.
 */
public class Utils {
    private static final int PERMISSIONS_REQUEST_CODE = 1;
    private static final long EXPAND_COLLAPSE_MILLIS = 200;
    private static final String ORDER_ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Utils() {
    }

    // Device and keyboard

    public static boolean isInternetAvailable(Context context) {
        return FenviZaUtility.isInternetAvailable(context);
    }

    public static void hideSoftKeyboard(View view) {
        if (view == null)
            return;
        FenviZaUtility.hideSoftKeyBoard(view, view.getContext());
    }

    /**
     * Hides the keyboard of the activity, whichever of its views has the focus.
     */
    public static void hideKeyPad(Activity activity, View view) {
        if (activity == null)
            return;
        View focused = activity.getCurrentFocus();
        View tokenView = focused != null ? focused : view;
        if (tokenView == null)
            return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tokenView.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Asks for the runtime permissions the manifest declares (location for the outlet and the
     * map, camera and storage for the profile photo) that are not granted yet.
     */
    public static void checkForPermissions(Activity activity) {
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        }
    }

    // Sizes and views

    public static int dpToPx(Resources resources, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    /**
     * Shows the view at once (VISIBLE) and grows it from no height to its full height.
     */
    public static void expandView(final View view) {
        int parentWidth = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
        int widthSpec = parentWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, targetHeight);
        animator.setDuration(EXPAND_COLLAPSE_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                view.getLayoutParams().height = value == targetHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : value;
                view.requestLayout();
            }
        });
        animator.start();
    }

    /**
     * Shrinks the view to no height, then hides it (GONE) and gives it back its own height.
     */
    public static void collapseView(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        ValueAnimator animator = ValueAnimator.ofInt(initialHeight, 0);
        animator.setDuration(EXPAND_COLLAPSE_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (value == 0) {
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    view.getLayoutParams().height = value;
                }
                view.requestLayout();
            }
        });
        animator.start();
    }

    /**
     * Draws the drawable through an ImageView at its own size, for use as a map marker icon.
     */
    public static Bitmap getMarkerBitmapFromView(Context context, @DrawableRes int resId) {
        ImageView markerView = new ImageView(context);
        markerView.setImageResource(resId);
        markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = Math.max(1, markerView.getMeasuredWidth());
        int height = Math.max(1, markerView.getMeasuredHeight());
        markerView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        markerView.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Outlets (B2C config)

    /**
     * The distinct cities of the outlets, in the order they first appear in the config. This is
     * the order of the city spinner, so FenviZaApplication.citySpinnerPosition indexes it.
     */
    public static ArrayList<String> getCities() {
        ArrayList<String> cities = new ArrayList<>();
        FenviZaJSONParser.B2CconfigResults config = FenviZaApplication.getInstance().getB2cCategoryResult();
        if (config == null || config.cities == null)
            return cities;
        for (String city : config.cities) {
            if (!cities.contains(city)) {
                cities.add(city);
            }
        }
        return cities;
    }

    /**
     * The outlet ids (restIds) of the given city, in config order. This is the order of the
     * outlet spinner.
     */
    public static ArrayList<String> getOutletsByCity(String city) {
        ArrayList<String> outlets = new ArrayList<>();
        FenviZaJSONParser.B2CconfigResults config = FenviZaApplication.getInstance().getB2cCategoryResult();
        if (config == null || config.cities == null || config.restIds == null || city == null)
            return outlets;
        for (int i = 0; i < config.restIds.size() && i < config.cities.size(); i++) {
            if (city.equals(config.cities.get(i))) {
                outlets.add(config.restIds.get(i));
            }
        }
        return outlets;
    }

    /**
     * An outlet's locality may list several areas separated by commas; the address matches when
     * it names any of them (case is ignored).
     */
    public static boolean checkForLocality(String locality, String address) {
        if (locality == null || address == null)
            return false;
        String lowerAddress = address.toLowerCase();
        for (String area : locality.split(",")) {
            String name = area.trim().toLowerCase();
            if (!name.isEmpty() && lowerAddress.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the selected outlet (FenviZaApplication.placeSpinner) takes payment with a
     * reservation ("payrsrv" == 1).
     */
    public static boolean isPayAndReserveEnabledOutlet() {
        FenviZaJSONParser.B2CconfigResults config = FenviZaApplication.getInstance().getB2cCategoryResult();
        int outlet = FenviZaApplication.placeSpinner;
        if (config == null || config.payReserveEnable == null || outlet < 0 || outlet >= config.payReserveEnable.size())
            return false;
        return config.payReserveEnable.get(outlet) == 1;
    }

    /**
     * The number of dishes chosen for a pre-ordered reservation: the sum of the quantities.
     */
    public static int getSelectedMenuItemsCount(List<Menu> menus) {
        int count = 0;
        if (menus == null)
            return count;
        for (Menu menu : menus) {
            count += menu.getQuantity();
        }
        return count;
    }

    /**
     * The text of a cancelled reservation on the timeline. delType is the source of the cancel;
     * 3 is this app, which is what FutureReservationController sends when the guest cancels.
     * The comments hold the guest's "h:mm a : reason" text.
     */
    public static String getDeleteReason(int delType, String date, String time, String comments) {
        String who = delType == 3 ? "by you" : "by the restaurant";
        StringBuilder reason = new StringBuilder("Reservation for ")
                .append(date).append(" at ").append(time).append(" was cancelled ").append(who);
        if (comments != null && !comments.trim().isEmpty()) {
            reason.append("\n").append(comments);
        }
        return reason.toString();
    }

    // Payments

    /**
     * The online payment gateways switched on for the outlet (getRestroConfig), one bit each:
     * 1 Paytm, 2 PayTabs (EldeNo), 4 PayPal, 8 PayU, 16 Credimax, 32 Razorpay.
     */
    public static int getPaymentOptions() {
        FenviZaApplication app = FenviZaApplication.getInstance();
        int options = 0;
        if (app.getSharedPreferenceInt(FenviZaConstant.PAYTM_ENABLED) == 1)
            options |= 1;
        if (app.getSharedPreferenceInt(FenviZaConstant.ELDENO_ENABLED) == 1)
            options |= 2;
        if (app.getSharedPreferenceInt(FenviZaConstant.PAYPAL_ENABLED) == 1)
            options |= 4;
        if (app.getSharedPreferenceInt(FenviZaConstant.PAYU_ENABLED) == 1)
            options |= 8;
        if (app.getSharedPreferenceInt(FenviZaConstant.CREDIMAX_ENABLED) == 1)
            options |= 16;
        if (app.getSharedPreferenceInt(FenviZaConstant.RAZORPAY_ENABLED) == 1)
            options |= 32;
        return options;
    }

    /**
     * A random order id of upper-case letters and digits.
     */
    public static String generateOrderId(int length) {
        StringBuilder id = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            id.append(ORDER_ID_CHARS.charAt(RANDOM.nextInt(ORDER_ID_CHARS.length())));
        }
        return id.toString();
    }

    // Cart rules

    /**
     * Whether the id holds the character; with '_' this tells a cart line of a customized item
     * ("menuId_n") from the item's own row.
     */
    public static boolean hexChecker(char c, String id) {
        return id != null && id.indexOf(c) >= 0;
    }

    /**
     * The signature of a customization choice: the chosen customization items, their groups and
     * the add-ons ("id|category") with their quantities. Each part is sorted, so the same choice
     * made in another order gives the same text.
     */
    public static String constructCustString(List<String> custItemIds, List<String> addonIds,
                                             List<String> parentIds, Map<String, Integer> addonQuantities) {
        StringBuilder custString = new StringBuilder();
        custString.append("items:").append(sortedJoin(custItemIds));
        custString.append(";groups:").append(sortedJoin(parentIds));
        ArrayList<String> addons = new ArrayList<>();
        if (addonIds != null) {
            for (String addonId : addonIds) {
                Integer quantity = addonQuantities != null ? addonQuantities.get(addonId) : null;
                addons.add(addonId + "x" + (quantity != null ? quantity : 1));
            }
        }
        custString.append(";addons:").append(sortedJoin(addons));
        return custString.toString();
    }

    private static String sortedJoin(List<String> values) {
        if (values == null)
            return "";
        ArrayList<String> sorted = new ArrayList<>(values);
        Collections.sort(sorted);
        StringBuilder joined = new StringBuilder();
        for (String value : sorted) {
            if (joined.length() > 0)
                joined.append(',');
            joined.append(value);
        }
        return joined.toString();
    }

    /**
     * Runs the caller's query on menucart_table and gives the vID of the first line in the cart
     * (quantity above 0) whose signature equals custString, or "" when there is none.
     */
    public static String checkForMatchingMenu(String custString, Context context, String selectSql) {
        Cursor cursor = null;
        try {
            cursor = DatabaseWrapper.getInstance(context).rawQuery(selectSql, null);
            while (cursor != null && cursor.moveToNext()) {
                String rowCustString = cursor.getString(cursor.getColumnIndex("vCustString"));
                int quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                if (quantity > 0 && custString != null && custString.equals(rowCustString)) {
                    return cursor.getString(cursor.getColumnIndex("vID"));
                }
            }
        } catch (android.database.SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return "";
    }

    /**
     * Stores on the item's own row (the id before any "_n") the sum of the quantities of that row
     * and of all its customized lines "id_n".
     */
    public static void updateTotalQuantity(Context context, String menuId) {
        if (menuId == null)
            return;
        String baseId = menuId.indexOf('_') >= 0 ? menuId.substring(0, menuId.indexOf('_')) : menuId;
        String linePattern = baseId.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "\\_%";
        DatabaseWrapper db = DatabaseWrapper.getInstance(context);
        int total = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT SUM(iQuantity) FROM menucart_table WHERE vID = ? OR vID LIKE ? ESCAPE '\\'",
                    new String[]{baseId, linePattern});
            if (cursor != null && cursor.moveToFirst()) {
                total = cursor.getInt(0);
            }
        } catch (android.database.SQLException e) {
            e.printStackTrace();
            return;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("iTotalQuantity", total);
        db.update("menucart_table", values, "vID = ?", new String[]{baseId});
    }

    /**
     * Whether the item (the id before any "_n") has customizations or add-ons stored.
     */
    public static boolean isCustomizedItem(Context context, String vID) {
        if (vID == null)
            return false;
        String baseId = vID.indexOf('_') >= 0 ? vID.substring(0, vID.indexOf('_')) : vID;
        DatabaseWrapper db = DatabaseWrapper.getInstance(context);
        String[] tables = {"menuCustomizations_table", "menuAddOns_table"};
        for (String table : tables) {
            Cursor cursor = null;
            try {
                cursor = db.query(table, new String[]{"vMenuId"}, "vMenuId = ?", new String[]{baseId}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }
            } catch (android.database.SQLException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return false;
    }

    /**
     * Before an add-on is ticked: false, with a message, when its category already holds the
     * maximum number of chosen add-ons (a maximum of 0 means no limit). Selected add-ons are keyed
     * "id|category".
     */
    public static boolean checkAddonCount(LinkedHashMap<String, ArrayList<MenuAddons>> addonsByCategory,
                                          List<String> selectedAddons, MenuAddons candidate) {
        ArrayList<MenuAddons> category = addonsByCategory.get(candidate.categoryName);
        if (category == null || category.isEmpty())
            return true;
        int min = category.get(0).addonsMin;
        int max = category.get(0).addonsMax;
        if (max > 0 && countSelected(category, selectedAddons) >= max) {
            showAddonRangeToast(candidate.categoryName, min, max);
            return false;
        }
        return true;
    }

    /**
     * When the choice is confirmed: every category must hold at least its minimum and at most its
     * maximum (when above 0) of chosen add-ons; the first one that does not is named in a message
     * and gives false. An item without add-ons always passes.
     */
    public static boolean checkAddonCount(LinkedHashMap<String, ArrayList<MenuAddons>> addonsByCategory,
                                          MenuAddons[] itemAddons, List<String> selectedAddons) {
        if (itemAddons == null || itemAddons.length == 0)
            return true;
        for (Map.Entry<String, ArrayList<MenuAddons>> entry : addonsByCategory.entrySet()) {
            ArrayList<MenuAddons> category = entry.getValue();
            if (category == null || category.isEmpty())
                continue;
            int min = category.get(0).addonsMin;
            int max = category.get(0).addonsMax;
            int count = countSelected(category, selectedAddons);
            if (count < min || (max > 0 && count > max)) {
                showAddonRangeToast(entry.getKey(), min, max);
                return false;
            }
        }
        return true;
    }

    private static int countSelected(List<MenuAddons> category, List<String> selectedAddons) {
        int count = 0;
        if (selectedAddons == null)
            return count;
        for (MenuAddons addon : category) {
            if (selectedAddons.contains(addon.mId + "|" + addon.categoryName)) {
                count++;
            }
        }
        return count;
    }

    private static void showAddonRangeToast(String category, int min, int max) {
        Toast.makeText(FenviZaApplication.getInstance(),
                category + " range is (Min. " + min + " - Max. " + max + ")", Toast.LENGTH_SHORT).show();
    }

    /**
     * Whether every mandatory customization group has a chosen item.
     */
    public static boolean checkMandatoryFields(List<?> selectedParentIds, List<?> mandatoryIds) {
        return selectedParentIds.containsAll(mandatoryIds);
    }

    /**
     * Logs the raw HTTP exchanges of the cart's coupon check when ENABLE_LOG is on.
     */
    public static class HTTPLogger {
        private static final String TAG = "HTTPLogger";
        public static boolean ENABLE_LOG = false;

        public static void requestLog(String url, String body) {
            Log.d(TAG, "Request " + url + " body: " + body);
        }

        public static void responseLog(String body, int code, String message) {
            Log.d(TAG, "Response " + code + " " + message + " body: " + body);
        }

        public static void errLog(int code, String message, String error) {
            Log.e(TAG, "Error " + code + " " + message + ": " + error);
        }
    }
}
