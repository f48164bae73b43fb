/*
 * Delivery-address router that, besides the base navigation, opens the menu cart: it first calls
 * the activity's navigateFragments with 9005, then replaces the content frame with a new cart
 * fragment, fading between them.
 */
package com.fenviza.inrestoc.deliveryaddress

import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.baseriblet.Router
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.fragments.MenuCartFragment

class DeliveryAddressRouter(override val mActivity: HomeScreenActivity) : Router(mActivity) {

    fun showMenuCart() {
        mActivity.navigateFragments(9005)
        val frag = MenuCartFragment.newInstance()

        mActivity.supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(
                R.id.content_frame, frag,
                "MENUCART_FRAGMENT_TAG"
            ).commit()
    }

}
