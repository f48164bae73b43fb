/*
 * Contract between the menu screen and its controller. setUI must come before onCreate, which uses
 * the UI at once. setMenuResponse stores the map that getMenuMap returns and forwards it to the
 * UI; onDatabaseOperationComplete forwards the save result.
 */
package com.fenviza.inrestoc.menu.controller;

import com.fenviza.inrestoc.menu.view.IMenuUI;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import java.util.ArrayList;
import java.util.Map;

public interface IMenuController {

    public void onCreate();

    public void setUI(IMenuUI ui_reference);

    public void onDatabaseOperationComplete(boolean success);

    public Map<String,ArrayList<Menu>> getMenuMap();

    public void setMenuResponse(Map<String, ArrayList<Menu>> menu_map);

    public void setErrorValues();

    public void getDataFromServer();

    public void setNetworkErrorMessafe();

    public void notifyUI(ArrayList<UserTimeline> list);
}
