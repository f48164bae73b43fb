/*
 * Provides static helpers for string and JSON-array joining and splitting, sorting a map by value,
 * rounding, same-day checks, Android package and network queries, hiding the keyboard, bitmap and
 * byte conversion, order summary rows and timestamp reformatting. Each method works only on its
 * arguments, and none calls another or shares state with another. The two public flags at the top
 * are not read or written by any method in this class. constructBriefMenuItem turns order items
 * into BriefMenu rows that carry a summed cost and a readable name.
 */
package com.fenviza.inrestoc.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuCustomization;
import com.fenviza.inrestoc.order.view.OrderItems;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;

public class FenviZaUtility {
    /**
     * Public mutable flags that default to false and true; isInternetAvailable returns its own
     * answer and leaves isNetworkAvailable untouched.
     */
    public static boolean isMaster = false;
    public static boolean isNetworkAvailable = true;

    /**
     * Convert Json Array to string.
     *
     * @param jsonArray
     * @return
     */
    public static String getStringFromArray(JSONArray jsonArray) {
        // Starts empty, so an empty array yields an empty string. The first element goes in with
        // no separator and each later one gets a leading comma and space, so ["a","b","c"] gives
        // "a, b, c".
        String str = "";
        for (int index = 0; index < jsonArray.length(); index++) {
            if (index == 0) {
                str = jsonArray.optString(index);
            } else {
                str += ", " + jsonArray.optString(index);
            }
        }
        return str;
    }

    /**
     * Converts String array to Comma separated string.
     *
     * @param arrayOfTimings
     * @return
     */
    public static String getStringFromArrayWithoutSemiColon(String[] arrayOfTimings) {
        if (arrayOfTimings == null)
            return null;
        // Arrays.toString produces "[x, y]", so cutting the first and last characters drops the
        // brackets. An empty array gives "[]" and then an empty string, and null elements show as
        // the text null.
        String timings = Arrays.toString(arrayOfTimings);
        // Every colon becomes a comma, including colons inside an element, so {"10:00", "12:30"}
        // becomes "10,00, 12,30".
        return timings.substring(1, timings.length() - 1).replaceAll(":", ",");
    }

    /**
     * Check if same outlet then set timings.
     *
     * @param be2CconfigParser
     * @return
     */
    public static boolean checkIfSingleOutlet(FenviZaJSONParser.B2CconfigResults be2CconfigParser, int TABS_FLAG) {
        ArrayList<String> existingCity = new ArrayList<>();
        // Only a single outlet in a single city counts.
        ArrayList<String> restoNameArray = new ArrayList<>();
        boolean isSingleCity = false, isSinglePage = false;
        // restIds, tabs, cities and restNames are read by the same index, so the other three lists
        // need at least as many entries as restIds.
        for (int index = 0; index < be2CconfigParser.restIds.size(); index++) {
            // An outlet qualifies when its tabs bitmask has every bit of TABS_FLAG. For example,
            // tabs 3 with flag 1 gives 3 & 1 = 1 and qualifies, while tabs 4 gives 0 and does not.
            // A TABS_FLAG of 0 lets every outlet qualify.
            if ((be2CconfigParser.tabs.get(index) & TABS_FLAG) == TABS_FLAG) {
                existingCity.add(be2CconfigParser.cities.get(index));
            }
        }
        // Passing the cities through a HashSet removes repeats, so existingCity ends up holding
        // each qualifying city once, in no set order.
        HashSet<String> hs = new HashSet<>();
        hs.addAll(existingCity);
        existingCity.clear();
        existingCity.addAll(hs);
        // An empty list, meaning no outlet qualified, also leads to false.
        isSingleCity = existingCity.size() == 1 ? true : false;
        if (isSingleCity) {
            for (int index = 0; index < be2CconfigParser.restIds.size(); index++) {
                if (be2CconfigParser.cities.get(index).equals(existingCity.get(0))) {
                    if ((be2CconfigParser.tabs.get(index) & TABS_FLAG) == TABS_FLAG) {
                        restoNameArray.add(be2CconfigParser.restNames.get(index));
                    }
                }
            }
            // This counts entries, not distinct names, so two qualifying outlets with the same
            // name in that city still give false.
            if (restoNameArray.size() == 1) {
                isSinglePage = true;
            } else {
                isSinglePage = false;
            }
        } else {
            isSinglePage = false;
        }
        return isSinglePage;
    }

    /**
     * Sort Hashmap based on values.
     * @param hashMap
     * @return
     */
    public static LinkedHashMap<String, Integer> sortHashMapByValues(Map<String, Integer> hashMap)
    {
        // Keys are sorted alphabetically and values ascending, as two separate lists. A null key
        // or value makes these sorts throw NullPointerException.
        List<String> mapKeys = new ArrayList<>(hashMap.keySet());
        List<Integer> mapValues = new ArrayList<>(hashMap.values());
        Collections.sort(mapValues);
        Collections.sort(mapKeys);

        LinkedHashMap<String, Integer> sortedMap = new LinkedHashMap<>();

        // For each value in ascending order, the inner loop takes the alphabetically first
        // remaining key that maps to it and removes that key so it is never chosen twice, which
        // orders ties by key. For example, {b=2, a=2, c=1} gives values [1,2,2] and keys [a,b,c],
        // producing c=1, a=2, b=2. Each value rescans the key list, so the work grows with the
        // square of the map size.
        Iterator valueIt = mapValues.iterator();
        while (valueIt.hasNext())
        {
            Integer val = (Integer)valueIt.next();
            Iterator  keyIt = mapKeys.iterator();

            while (keyIt.hasNext())
            {
                String key = (String)keyIt.next();
                Integer comp1 = hashMap.get(key);
                Integer comp2 = val;

                if (comp1.equals(comp2))
                {
                    keyIt.remove();
                    sortedMap.put(key, val);
                    break;
                }
            }
        }
        return sortedMap;
    }

    public static double round(double value, int places) {
        // new BigDecimal(double) keeps the exact binary value, and HALF_UP acts on that value. So
        // 0.125, which is exact, gives 0.13 at two places, while 1.005, stored slightly below
        // 1.005, gives 1.0. NaN or infinite input makes the constructor throw
        // NumberFormatException.
        return new BigDecimal(value).setScale(places, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Check date is same or not.
     *
     * @param calendar1
     * @param calendar2
     * @return
     */
    public static boolean isSameDate(Calendar calendar1, Calendar calendar2) {
        // Compares year, month and day as each calendar reports them in its own time zone,
        // ignoring the time of day, so two instants on the same calendar day match.
        return calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * This method converts capitalizes first letter of the String.
     *
     * @param input
     * @return
     */
    public static String capitalizeString(String input) {
        // Only the first character changes, so "abc" gives "Abc" and "aBC" gives "ABC". An empty
        // string makes charAt(0) throw, and null makes the constructor throw.
        StringBuilder builder = new StringBuilder(input);
        builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
        return builder.toString();
    }

    /**
     * Check the App is installed or not.
     *
     * @param packageName
     * @param context
     * @return
     */
    public static boolean appInstalledOrNot(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // getApplicationInfo throws NameNotFoundException when no package of that name is
            // installed, and that becomes false; the returned info is not used.
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Convert String to String Comma Separated...
     *
     * @param resultString
     * @return
     */
    public static String convertStringColonToStringComma(String resultString) {
        if (resultString == null)
            return null;
        // split drops trailing empty pieces, so "a:b:" gives "a,b". The pieces are joined with
        // commas, so "10:00:12:30" gives "10,00,12,30".
        String[] stringArray = resultString.split(":");
        StringBuilder strBuilder = new StringBuilder();
        for (int kk = 0; kk < stringArray.length; kk++) {
            // A comma is added only once the builder holds text, so an empty first piece adds
            // none: ":a" gives "a", while "a::b" gives "a,,b".
            if (strBuilder.length() > 0)
                strBuilder.append(',');
            strBuilder.append(stringArray[kk]);
        }
        return strBuilder.toString();
    }

    public static String[] convertStringToArrayFromComa(String resultString) {
        if (resultString == null)
            return null;
        // split drops trailing empty pieces, and an empty input yields one empty element. The loop
        // then copies the pieces into a new array of the same length.
        String[] stringArray = resultString.split(",");
        String[] array = new String[stringArray.length];
        for (int kk = 0; kk < stringArray.length; kk++) {
            array[kk] = stringArray[kk];
        }
        return array;
    }

    public static String[] convertStringToArray(String resultString) {
        if (resultString == null)
            return null;
        // Same split-and-copy as the comma version, but on colons, so "10:00" gives ["10", "00"].
        String[] stringArray = resultString.split(":");
        String[] array = new String[stringArray.length];
        for (int kk = 0; kk < stringArray.length; kk++) {
            array[kk] = stringArray[kk];
        }
        return array;
    }

    public static void hideSoftKeyBoard(View view, Context context) {
        if (view == null || context == null)
            return;
        // HIDE_NOT_ALWAYS leaves the keyboard showing if it was opened with SHOW_FORCED, and the
        // window token is taken from the given view.
        InputMethodManager iMm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        iMm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static String[] convertSlotStringToArray(String resultString) {
        if (resultString == null)
            return null;
        // Same split-and-copy again, on ampersands, so "a&b" gives ["a", "b"].
        String[] stringArray = resultString.split("&");
        String[] array = new String[stringArray.length];
        for (int kk = 0; kk < array.length; kk++) {
            array[kk] = stringArray[kk];
        }
        return array;
    }

    public static byte[] getByteArrayFromBitmap(Context context, Bitmap bitmaps) {
        byte[] img = null;
        if (bitmaps == null)
            return null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect.
            bitmaps.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
            img = stream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    public static Bitmap getBitmapArrayFromByte(Context context, byte[] imgByte) {
        if (imgByte == null)
            return null;
        // decodeByteArray returns null when the bytes are not a decodable image, so a non-null
        // array can still yield null.
        Bitmap image = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
        return image;
    }

    public static Bitmap getBitmapFromDrawable(Context context, int id) {
        // decodeResource likewise returns null when the resource cannot be decoded as a bitmap.
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    public static boolean isInternetAvailable(final Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network. A connected network means
        // only that a link exists, not that any server answers.
        if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    public static ArrayList<BriefMenu> constructBriefMenuItem(ArrayList<OrderItems> itemsArray){
        ArrayList<BriefMenu> briefMenuArrayList = new ArrayList<>();
        double cost=0;
        String customizeStr = "", addOnStr = "";
        MenuCustomization[] customizations;
        MenuAddons [] addOns;
        for(int i = 0 ; i < itemsArray.size(); i++){
            // Totals and text are reset for every item, so nothing carries over from the previous
            // item.
            cost = 0;
            customizeStr = "";
            addOnStr = "";
            String itemName = itemsArray.get(i).menuItem;
            customizations = itemsArray.get(i).customizations;
            addOns = itemsArray.get(i).addons;
            if (customizations != null) {
                for (int custCount = 0; custCount < customizations.length; custCount++) {
                    // Null customization entries and entries with no custItems array are skipped,
                    // and each custItem adds its cost once, not scaled by any quantity.
                    if (customizations[custCount] == null) {
                        continue;
                    } else if (customizations[custCount].custItems == null) {
                        continue;
                    }
                    for (int custItemCount = 0; custItemCount < customizations[custCount].custItems.length; custItemCount++) {
                        cost += customizations[custCount].custItems[custItemCount].cost;
                        if (customizeStr.equals(""))
                            customizeStr = customizations[custCount].custItems[custItemCount].name;
                        else
                            customizeStr += ", " + customizations[custCount].custItems[custItemCount].name;
                    }
                }
            }
            if (addOns != null) {
                for (int addOnCount = 0; addOnCount < addOns.length; addOnCount++) {
                    if (addOns[addOnCount] == null) {
                        continue;
                    }
                    // An add-on's cost is multiplied by its own quantity, and its name gets an
                    // (xN) suffix.
                    cost += addOns[addOnCount].cost * addOns[addOnCount].quantity;
                    if (addOnStr.equals(""))
                        addOnStr = addOns[addOnCount].name + "(x" + addOns[addOnCount].quantity + ")";
                    else
                        addOnStr += ", " + addOns[addOnCount].name + "(x" + addOns[addOnCount].quantity + ")";
                }
            }
            // Base cost is added last, and the item's quantity goes to BriefMenu but is not
            // multiplied into cost. For example, item Pizza at cost 10 with custItem Cheese at
            // cost 2 and add-on Coke at cost 3, quantity 2, gives 10 + 2 + 6 = 18.
            cost += itemsArray.get(i).cost;
             // A " - " suffix is added only when there is something to list: with both parts the
             // name reads Pizza - Cheese, Coke(x2), and with neither the plain name is kept.
             if(!customizeStr.equals("") && !addOnStr.equals("") ){
                 itemName += " - " + customizeStr + ", " + addOnStr;
            }else if(!customizeStr.equals("") && addOnStr.equals(""))
                 itemName += " - " + customizeStr;
            else if(customizeStr.equals("") && !addOnStr.equals("")){
                 itemName += " - " + addOnStr;
            }
             briefMenuArrayList.add(new BriefMenu(cost, itemName, itemsArray.get(i).quantity));
        }
        return briefMenuArrayList;
    }

    public static class BriefMenu {
        /**
         * The constructor is private, so only FenviZaUtility creates instances.
         */
        private BriefMenu(double cost, String itemName, int qty) {
            this.cost = cost;
            this.itemName = itemName;
            quantity = qty;
        }

        public String itemName;
        public double cost;
        public int quantity;
    }

    public static String convertToTimeZoneFormat(String deliveryTime) {
        try {
            // Expects a weekday name, month name, day, year, time and zone name. Since no Locale
            // is given, names are parsed in the device's default locale.
            String inputPattern = "EEE MMM dd yyyy HH:mm:ss zzz";
            String outputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            Date date = inputFormat.parse(deliveryTime);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
            // Formatting in GMT makes the literal Z in the output pattern match the zone actually
            // used.
            outputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return outputFormat.format(date);
        } catch (ParseException e) {
            // Input already in the output pattern is parsed as GMT and formatted again, which
            // normalises it; if that also fails, the method returns an empty string. Only
            // ParseException is caught, so null input throws.
            try {
                String outputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
                SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
                outputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date date = outputFormat.parse(deliveryTime);
                return outputFormat.format(date);
            } catch (ParseException e1) {
            }
        }
        return "";
    }
}
