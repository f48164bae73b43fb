/*
 * Turns home screen actions into navigation: switching HomeScreenActivity to the menu, catering or
 * reserve-table item, or opening a restaurant's social page. openSocialMediaPage picks the target
 * by comparing the display name with the app's facebook and whatsapp strings. It reports an empty
 * link, or a page that cannot be opened, with a snackbar.
 */
package com.fenviza.inrestoc.homescreen

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.google.android.material.snackbar.Snackbar
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.baseriblet.Router
import com.fenviza.inrestoc.fragments.HomeScreenActivity

/**
 * Router for routing between the {HomeScreen} interface and other interfaces if required.
 *
 * You may have to route between states of this interface or you may want to route to other
 * interfaces, for example child interfaces.
 */
class HomeScreenRouter(override val mActivity: HomeScreenActivity) : Router(mActivity){

    private fun getFacebookIntent(context: Activity, url: String): Intent {
        var uri = Uri.parse(url)
        try {
            val applicationInfo = context.packageManager.getApplicationInfo("com.facebook.katana", 0)
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=$url")
            }
        } catch (ignored: PackageManager.NameNotFoundException) {
        }

        return Intent(Intent.ACTION_VIEW, uri)
    }

    /**
     * number is the url passed to openSocialMediaPage, turned into a chat id by appending the
     * WhatsApp domain. Any failure to launch is caught here and shown as a toast, so the caller's
     * snackbar never fires for this case.
     */
    private fun openWhatsApp(context: Activity, number: String) {
        try {
            val sendIntent = Intent(Intent.ACTION_MAIN)
            sendIntent.component = ComponentName("com.whatsapp", "com.whatsapp.Conversation")
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, "")
            sendIntent.putExtra("jid", "$number@s.whatsapp.net")
            sendIntent.`package` = "com.whatsapp"
            mActivity.startActivity(sendIntent)

        } catch (e: Exception) {
            Toast.makeText(context, "Whatsapp is not installed!", Toast.LENGTH_LONG).show()
        }

    }

    fun openSocialMediaPage(mActivity: FragmentActivity, url: String?, name: String) {
        // Null and empty links stop here, before any intent is built.
        if (url == null || url.length == 0) {
            val snackbar = Snackbar.make(mActivity.findViewById(android.R.id.content),
                    "Restaurant does not have " + name + " page", Snackbar.LENGTH_SHORT)
            snackbar.show()
            return
        }

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val facebookName = mActivity.resources.getString(R.string.facebook)
        val whatsapp = mActivity.resources.getString(R.string.whatsapp)
        try {
            // name must equal the localized resource string exactly, so any other spelling falls
            // through to the generic view intent.
            if (name == facebookName) {
                val facebookIntent = getFacebookIntent(mActivity, url)
                mActivity.startActivity(facebookIntent)
            } else if (name == whatsapp) {
                openWhatsApp(mActivity, url)
            } else
                mActivity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Snackbar.make(mActivity.findViewById(android.R.id.content),
                    "Cannot open " + name + " page", Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Each show method casts to HomeScreenActivity, throwing ClassCastException for any other
     * host, then switches both the fragment and the title to the same navigation item.
     */
    fun showCateringScreen(mActivity: FragmentActivity) {
        val mainActivity = mActivity as HomeScreenActivity
        mainActivity.navigateFragments(R.id.nav_item_catering)
        mainActivity.navigateActionBarTitle(R.id.nav_item_catering, true)
    }

    fun showMenuScreen(mActivity: FragmentActivity) {
        val mainActivity = mActivity as HomeScreenActivity
        mainActivity.navigateFragments(R.id.nav_item_menu)
        mainActivity.navigateActionBarTitle(R.id.nav_item_menu, true)
    }

    fun showReserveTableScreen(mActivity: FragmentActivity) {
        val mainActivity = mActivity as HomeScreenActivity
        mainActivity.navigateFragments(R.id.nav_item_reserve_table)
        mainActivity.navigateActionBarTitle(R.id.nav_item_reserve_table, true)
    }

}
