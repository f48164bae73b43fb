/*
 * Base router holding the home activity; it moves between screens by asking that activity to swap
 * its content fragment or to open the outlet screen with a name and tab count.
 */
package com.fenviza.inrestoc.baseriblet

import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.fragments.HomeScreenFragment

open class Router(
    open val mActivity: HomeScreenActivity
) {
    fun gotoHomeScreenFragment() {
        mActivity.setTitle(R.string.app_name)
        mActivity.replaceContentFragment(HomeScreenFragment.newInstance(), "HOME_FRAGMENT_TAG")
        mActivity.supportActionBar?.setTitle(mActivity.resources.getString(R.string.app_name))
        // Clears any subtitle left by an earlier screen or dialog.
        mActivity.supportActionBar?.subtitle = ""
    }

    fun gotoOutletFragment(fragmentName: String, tabs: Int) {
        mActivity.navigateToOutletFragment(fragmentName, tabs)
    }
}
