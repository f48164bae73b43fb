/*
 * Contract for the tabbed menu screen: attachController must supply the activity before onCreate
 * builds tabs from the category map, and later calls refresh totals, handle cart taps or record an
 * order date.
 */
package com.fenviza.inrestoc.menu.view;

import androidx.fragment.app.FragmentActivity;

import com.fenviza.inrestoc.menu.controller.IMenuController;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public interface IMenuUI {

    void onCreate(Map<String, ArrayList<Menu>> menu_map);
    void attachController(IMenuController controller, FragmentActivity mFragmentActivity);
    void invalidateView();
    void calculateTotal();
    void cartLayoutOnClick();
    void onDatabaseOperationComplete(boolean complete);
    void setOrderForLaterTime(Date selectedDate);
}
