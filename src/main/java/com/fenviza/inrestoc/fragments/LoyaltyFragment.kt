/*
 * Shows a loyalty web page in a WebView, passing the stored customer's phone, name and email as
 * query parameters. On each onStart, getValuesFromDB awaits getProfileDetails from a coroutine,
 * then on the UI thread builds the URL from prePendUrl and hands it to loadwebview. loadwebview
 * calls requireView, so it runs only while the view from onCreateView still exists.
 */
package com.fenviza.inrestoc.fragments

import android.content.pm.ApplicationInfo
import android.database.Cursor
import android.database.SQLException
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.database.DatabaseWrapper
import com.fenviza.inrestoc.userprofile.view.UserProfileBaseUI.CustomerDetails
import com.fenviza.inrestoc.util.KotlinUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LoyaltyFragment : Fragment(){

    /**
     * Base URL that already holds a query string, so every appended parameter starts with "&".
     */
    var prePendUrl: String = "https://loyalty.example/dinein?resId=5ce3884f6c0fdb09a42e4fc9&mode=loyalty&dial=1"
    /**
     * One instance reused by every getProfileDetails call: its fields are overwritten in place and
     * the same object is returned.
     */
    private var mCustomerDetails: CustomerDetails = CustomerDetails()


    /**
     * Reads only the first row of customer_table. It returns null when the cursor is null, the
     * table is empty or the query throws SQLException. The finally block closes the cursor on
     * every path, the early returns inside try included.
     */
    private fun getProfileDetails(): CustomerDetails? {

        var mCursor: Cursor? = null
        return try {

            mCursor = DatabaseWrapper.getInstance(activity).query("customer_table",
                    null, null, null, null)

            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    val c = mCursor
                    mCustomerDetails.phone = (c.getString(c.getColumnIndex("vPhoneNumber")))
                    mCustomerDetails.name = c.getString(c.getColumnIndex("vCustomerName"))
                    mCustomerDetails.email = c.getString(c.getColumnIndex("vUserName"))
                    return mCustomerDetails
                } else
                    return null
            }

            null
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        } finally {
            mCursor?.close()
        }

    }

    private fun getValuesFromDB() {
        GlobalScope.launch {
            // The query is wrapped by KotlinUtils.asyncTask and awaited, so the coroutine resumes
            // with the profile or null.
            val customerDetails = KotlinUtils.asyncTask { getProfileDetails() }.await()

            // Once the fragment is detached, activity is null and nothing is loaded.
            activity?.runOnUiThread {
                val details = customerDetails as CustomerDetails
                // Uri.encode escapes each value, so the name "A B" becomes "A%20B" and an "&"
                // inside an email cannot start a new parameter.
                if (view != null) loadwebview(prePendUrl + "&uphone=" + Uri.encode(details.phone) + "&uname=" + Uri.encode(details.name)
                        + "&uemail=" + Uri.encode(details.email) + "&sor=3")
            }
        }
    }


        companion object {

            fun newInstance(): LoyaltyFragment {
                return LoyaltyFragment()
            }

        }

    /**
     * The parameter is the full URL and shadows the field of the same name.
     */
    private fun loadwebview(prePendUrl: String) {
        val progressBar: RelativeLayout = requireView().findViewById(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
        requireView().findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webview).settings.domStorageEnabled = true
        requireView().findViewById<WebView>(R.id.webview).settings.setAppCacheEnabled(true)

        // Remote debugging of WebView contents is on only when the app's FLAG_DEBUGGABLE bit is
        // set. The setting is static and applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(0 != requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)

        // Clearing the cache, disk files included, makes each load fetch the page again even
        // though app cache is enabled.
        requireView().findViewById<WebView>(R.id.webview).clearCache(true)

        requireView().findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // These callbacks can run after the fragment's view is gone, so the lookup returns
                // early instead of calling requireView.
                val progressBar: RelativeLayout = this@LoyaltyFragment.view?.findViewById(R.id.progressBar) ?: return
                progressBar.visibility = View.GONE
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                val progressBar: RelativeLayout = this@LoyaltyFragment.view?.findViewById(R.id.progressBar) ?: return
                progressBar.visibility = View.VISIBLE
            }
        }
        requireView().findViewById<WebView>(R.id.webview).setLayerType(View.LAYER_TYPE_HARDWARE, null)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, an https page may not load http resources.
            requireView().findViewById<WebView>(R.id.webview).settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        requireView().findViewById<WebView>(R.id.webview).loadUrl(prePendUrl)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_loyalty, container, false)
        // The host must be HomeScreenActivity, or this cast throws.
        val actionBar = (activity as HomeScreenActivity).supportActionBar
        actionBar!!.title = activity!!.getString(R.string.loyalty)
        return view
    }

    /**
     * This runs on every onStart, so returning to the fragment reloads the page, with the details
     * of the customer in customer_table once they are read.
     */
    override fun onStart() {
        activity!!.findViewById<AppBarLayout>(R.id.appbar).setExpanded(false)
        activity!!.supportInvalidateOptionsMenu()
        getValuesFromDB()
        super.onStart()
    }

}
