/*
 * Pager adapter that builds one MenuFragment per category and maps each position to the map's key
 * iteration order. This keeps pages lined up with the tabs MenuBaseUI adds from the same keySet.
 * The page count is the tabCount fixed at construction.
 */
package com.fenviza.inrestoc.menu.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Map;

public class MenuPagerAdapter extends FragmentStatePagerAdapter {
    int tabCount;
    private Map<String, ArrayList<Menu>> mMenu_map;


    public MenuPagerAdapter(FragmentManager fragmentManager, int tabCount, Map<String, ArrayList<Menu>> menu_map) {
        super(fragmentManager);
        this.tabCount = tabCount;
        mMenu_map = menu_map;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragmentWithMenuList(position);
    }

    /**
     * Walks the keys while counting up to position, so position 2 takes the third key. A position
     * past the last key yields null.
     */
    private Fragment getFragmentWithMenuList(int position) {
        int index = 0;
        for (String tabName : mMenu_map.keySet()) {
            if (index == position) {
                Fragment menuFragment = new MenuFragment();
                Bundle menuArgs = new Bundle();
                menuArgs.putSerializable("menu_map", mMenu_map.get(tabName));
                menuFragment.setArguments(menuArgs);
                return menuFragment;
            }
            index++;
        }
        return null;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    /**
     * Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, which
     * invalidateView relies on.
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
