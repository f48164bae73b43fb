package com.fenviza.inrestoc;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;
import com.fenviza.inrestoc.cart.view.InfoDialog;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.database.DatabaseNotifier;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application: holds the settings store (SharedPreferences), the B2C app config and the
 * feedback questions in memory, and the selected city and outlet.
 */
public class FenviZaApplication extends Application {
    private static final String TAG = "FenviZaApplication";
    private static final String PREFERENCES_NAME = "FenviZaPreferences";
    private static final String GET_B2C_CONFIG = "/admin/getb2cappconfig?restid=";
    /** The menu lists show each dish with its picture, as the search results do. */
    private static final boolean SHOW_MENU_WITH_IMAGE = true;

    private static FenviZaApplication sInstance;

    /** Index of the selected outlet in the config's restIds (and its parallel lists); -1: none. */
    public static int placeSpinner = -1;
    /** Index of the selected city in Utils.getCities(). */
    public static int citySpinnerPosition = 0;

    private SharedPreferences mPreferences;
    private FenviZaJSONParser.B2CconfigResults mB2cCategoryResult;
    private FenviZaJSONParser.CategoryResult mCategoryResult;

    public static FenviZaApplication getInstance() {
        return sInstance;
    }

    /**
     * False while a Facebook user still has to give and verify a phone number: "fbusername" is
     * kept from the Facebook login until the OTP is verified.
     */
    public static boolean isFBLoginComplete() {
        return getInstance().getSharedPreferenceItem("fbusername") == null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mPreferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        placeSpinner = -1;
        citySpinnerPosition = 0;
        // The home screen fetches the banners once per start of the app.
        setSharedPreferenceBoolean(FenviZaConstant.BANNER_FETCH, true);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(FenviZaConstant.CUSTOM_FONT)
                .setFontAttrId(R.attr.fontPath)
                .build());
        // The login screen reads the Facebook AccessToken and uses LoginManager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // FCM registration needs the default FirebaseApp; without the google-services values this
        // returns null and push stays off.
        FirebaseApp.initializeApp(this);
    }

    // Settings store

    /**
     * @return the stored text, or null when nothing is stored under the key.
     */
    public String getSharedPreferenceItem(String key) {
        return mPreferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public void setSharedPreferenceItem(String key, String value) {
        if (value == null) {
            mPreferences.edit().remove(key).apply();
        } else {
            mPreferences.edit().putString(key, value).apply();
        }
    }

    public int getSharedPreferenceInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void setSharedPreferenceInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public boolean getSharedPreferenceBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void setSharedPreferenceBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public long getSharedPreferenceLong(String key) {
        return mPreferences.getLong(key, 0L);
    }

    public void setSharedPreferenceLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    /**
     * The clock of the server (ms), as last read from /client/getCurrentTime.
     */
    public void saveServerTime(long time) {
        setSharedPreferenceLong(FenviZaConstant.SERVER_TIME, time);
    }

    public long getServerTime() {
        return getSharedPreferenceLong(FenviZaConstant.SERVER_TIME);
    }

    // App config

    /**
     * The B2C app config (outlets, cities, banners...). After a restart of the app it is built
     * again from the JSON the parser stored (pref b2c_category_json); null when none is stored.
     */
    public FenviZaJSONParser.B2CconfigResults getB2cCategoryResult() {
        if (mB2cCategoryResult == null) {
            mB2cCategoryResult = FenviZaJSONParser.parseB2CconfigResults(
                    getSharedPreferenceItem(FenviZaConstant.B2C_CATEGORY_JSON));
        }
        return mB2cCategoryResult;
    }

    public void setB2CCategoryData(FenviZaJSONParser.B2CconfigResults b2cCategoryResult) {
        mB2cCategoryResult = b2cCategoryResult;
    }

    /**
     * The feedback questions; null until they are loaded (callers then parse pref category_json).
     */
    public FenviZaJSONParser.CategoryResult getCategoryResult() {
        return mCategoryResult;
    }

    public void setCategoryData(FenviZaJSONParser.CategoryResult categoryResult) {
        mCategoryResult = categoryResult;
    }

    /**
     * Fetches the B2C app config again (a "b2c" push says it changed), keeps it, and tells the
     * home screen through DatabaseNotifier, which the home screen observes.
     */
    public void refreshB2CData() {
        String reqUrl = FenviZaConstant.serverURL + GET_B2C_CONFIG + FenviZaConstant.DefaultRestaurantID;
        FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(Request.Method.GET, reqUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        FenviZaJSONParser.B2CconfigResults results =
                                FenviZaJSONParser.parseB2CconfigResults(response.toString());
                        setB2CCategoryData(results);
                        DatabaseNotifier.getInstance().sendEmptyMessage(FenviZaConstant.NOTIFY_GET_B2C_DATA);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w(TAG, "B2C config refresh failed: " + error);
            }
        });
        FenviZaNetworkReqManager.getInstance(this).sendRequest(request);
    }

    // UI helpers

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A snackbar, not yet shown, telling that the restaurant takes no orders now.
     */
    public Snackbar getRestaurantClosedSnackBar(View rootView, int duration) {
        return Snackbar.make(rootView, "The restaurant is not taking orders right now", duration);
    }

    public boolean showMenuWithImage() {
        return SHOW_MENU_WITH_IMAGE;
    }

    /**
     * Shows the restaurant's own message (text and/or picture from getRestroConfig) when it has
     * one.
     */
    public void showInfoDialog(Activity activity) {
        if (activity == null)
            return;
        if (!TextUtils.isEmpty(getSharedPreferenceItem(FenviZaConstant.CUSTOMIZED_TEXT))
                || !TextUtils.isEmpty(getSharedPreferenceItem(FenviZaConstant.CUSTOMIZED_IMAGE_URL))) {
            new InfoDialog(activity).show();
        }
    }
}
