/*
 * Wraps a non-cancelable AlertDialog whose buttons report to a listener, and sets the home
 * activity's action bar subtitle when the dialog opens. Call setTitle before build and build
 * before show; the subtitle is read later, at show and on a negative click.
 */
package com.fenviza.inrestoc.common

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.fenviza.inrestoc.fragments.HomeScreenActivity

class AlertDialogHelper(
    private val mActivity: Activity,
    private val mDisplayText: String,
    private val mPositiveText: String,
    private val mNegativeText: String,
    private val mCallback: AlertDialogListener
) {

    private var mTitle: String = ""
    private var mSubTitle : String = ""
    /**
     * Set only by build; calling show first throws because this lateinit is uninitialised.
     */
    private lateinit var mDialog: AlertDialog

    fun build() {
        val builder = AlertDialog.Builder(mActivity)
        builder.setTitle(mTitle).setMessage(mDisplayText).setCancelable(false).setPositiveButton(mPositiveText) { _, _ ->
            mCallback.onPositiveButtonClicked()

        }
        builder.setNegativeButton(mNegativeText) { dialog, _ ->
            mCallback.onNegativeButtonClicked()
            dialog.cancel()
            // Reapplies the stored subtitle to the action bar after the negative choice.
            setSubTitle()
        }
        mDialog = builder.create()
    }

    fun setTitle(value: String) {
        mTitle = value
    }

    fun setSubTitle(value: String) {
        mSubTitle = value
    }

    fun show() {
        // Guards against showing the same dialog twice.
        if (!mDialog.isShowing) {
            setSubTitle()
            mDialog.show()
        }
    }

    private fun setSubTitle() {
        if(mActivity is HomeScreenActivity) {
            mActivity.supportActionBar?.subtitle = mSubTitle
        }
    }

    interface AlertDialogListener {
        fun onPositiveButtonClicked()

        fun onNegativeButtonClicked()
    }
}
