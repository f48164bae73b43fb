/*
 * Handles a menu reply for one of two callers, chosen by constructor; each constructor sets only
 * one of controller and reservationController. For the order menu it clears item_tax and drops an
 * empty RECOMMENDED group. It then orders the categories by rating with RECOMMENDED first, hands
 * the map to the controller, and saves each non-RECOMMENDED category through DatabaseUtils, whose
 * callback reports back to the controller. For reservations it instead requests the restaurant
 * config and passes the parsed map on to RestroConfigListener.
 */
package com.fenviza.inrestoc.menu.controller;

import com.android.volley.Response;
import com.fenviza.inrestoc.addreservation.controller.AddReservationController;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class MenuResponseListener implements Response.Listener<JSONObject> {

    IMenuController controller;
    HomeScreenActivity activity;
    AddReservationController reservationController;

    public MenuResponseListener(HomeScreenActivity activity, MenuController controller) {
        this.controller = controller;
        this.activity = activity;
    }

    public MenuResponseListener(HomeScreenActivity activity, AddReservationController reservationController) {
        this.activity = activity;
        this.reservationController = reservationController;
    }

    @Override
    public void onResponse(JSONObject response) {

        // A null result is allowed: the order flow then gets setMenuResponse(null), and the
        // reservation flow passes null on.
        LinkedHashMap<String, ArrayList<Menu>> menu_map = FenviZaJSONParser.parseMenuResults(response.toString());


        if (controller != null) {
            // item_tax is cleared on every order-menu response, even when parsing yields null; the
            // reservation flow keeps the order cart's taxes.
            DatabaseWrapper.getInstance(this.activity).delete("item_tax", null, null);
            if (menu_map != null) {
                ArrayList<Menu> recommendedItems = menu_map.get("RECOMMENDED");
                // An absent or empty RECOMMENDED group is removed, which also keeps get(0) in the
                // rating loop from failing on an empty list.
                if (recommendedItems != null && !recommendedItems.isEmpty()) {
                    //do nothing
                } else {
                    menu_map.remove("RECOMMENDED");
                }
                LinkedHashMap<String, Integer> ratingMap = new LinkedHashMap<>();
                for (String category : menu_map.keySet()) {
                    // Each category is rated by its first item's category rating; every remaining
                    // list must be non-empty or get(0) throws.
                    ratingMap.put(category, menu_map.get(category).get(0).getCategoryRating());
                }

                // The key order of the returned map becomes the display order of the categories.
                Map<String, Integer> sortedRatingMap = FenviZaUtility.sortHashMapByValues(ratingMap);

                LinkedHashMap<String, ArrayList<Menu>> sorted_category_map = new LinkedHashMap<>();


                // A non-empty RECOMMENDED is sorted by Menu's natural order and inserted first. If
                // the loop below puts it again, LinkedHashMap keeps its original first position.
                if (recommendedItems != null && !recommendedItems.isEmpty()) {
                    Collections.sort(recommendedItems);
                    sorted_category_map.put("RECOMMENDED", recommendedItems);
                }

                for (String category : sortedRatingMap.keySet()) {
                    sorted_category_map.put(category, menu_map.get(category));
                }
                controller.setMenuResponse(sorted_category_map);

                DatabaseUtils databaseUtils = new DatabaseUtils(activity, new DatabaseUtils.DatabaseUtilCallback() {
                    @Override
                    public void onDatabaseOperationComplete(ArrayList<Menu> list, boolean isSuccess) {
                        controller.onDatabaseOperationComplete(isSuccess);
                    }
                });

                // i tracks position so that isLast is true only for the final key; with
                // RECOMMENDED, A and B the size is 3, so only B is flagged.
                int i = 0;

                for (String category : sorted_category_map.keySet()) {
                    ArrayList<Menu> item = sorted_category_map.get(category);
                    boolean isLast = i == sorted_category_map.size() - 1;
                    // RECOMMENDED holds the same items as their own categories, which store them
                    // (and their taxes) once.
                    if (!"RECOMMENDED".equals(category))
                        databaseUtils.addMenuToCart(item, false, isLast);
                    i = i + 1;
                }
            } else {
                // The controller is still told when parsing failed, and it receives a null map.
                controller.setMenuResponse(null);
            }


        }

        if (reservationController != null) {
            // The config request uses the global RestaurantID with isApp=1, and the menu map is
            // passed along to RestroConfigListener.
            String myURL = FenviZaConstant.serverURL + "/client/getRestroConfig?restId=" + FenviZaConstant.RestaurantID+"&isApp=1";

            // Giving the error listener the reservation controller sends non-auth failures to
            // showNoInternetToast.
            FenviZaJsonObjectRequest mRequest = new FenviZaJsonObjectRequest(myURL, null, new RestroConfigListener(activity, reservationController, menu_map), new MenuErrorListener(activity, reservationController));
            FenviZaNetworkReqManager.getInstance(activity).sendRequest(mRequest);
        }
    }

}
