/*
 * Shows the user profile screen inside HomeScreenActivity. onCreateView inflates the themed layout
 * and sets the action bar title. onActivityCreated then builds the profile UI over that view and a
 * controller, links each to the other and starts the UI, and finally collapses the app bar and
 * rebuilds the options menu. This order is required because the UI is built over mView, which only
 * exists once onCreateView has run.
 */
package com.fenviza.inrestoc.fragments

import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.appbar.AppBarLayout
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.userprofile.controller.IUserProfileController
import com.fenviza.inrestoc.userprofile.controller.UserProfileController
import com.fenviza.inrestoc.userprofile.view.IUserProfileUI
import com.fenviza.inrestoc.userprofile.view.UserProfileBaseUI

class UserProfileFragment : Fragment() {
    private lateinit var mView: View
    private lateinit var mIUserProfileUI: IUserProfileUI
    private lateinit var mIUserProfileController: IUserProfileController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        /*Wrapping the inflater with default theme*/
        val contextThemeWrapper = ContextThemeWrapper(activity, R.style.CustomTheme)

        val themedInflater = inflater.cloneInContext(contextThemeWrapper)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = themedInflater?.inflate(R.layout.fragment_user_profile, container, false) as View

        val actionBar = (activity as HomeScreenActivity).supportActionBar
        actionBar!!.title = activity?.getString(R.string.user_profile)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The UI and controller are created only here, so calling setProfilePic before this point
        // throws an uninitialized-property error.
        mIUserProfileUI = UserProfileBaseUI(mView, activity as HomeScreenActivity)
        mIUserProfileController = UserProfileController(activity as HomeScreenActivity)
        // Both links are set before onCreate so that the UI can already reach its controller when
        // it starts.
        mIUserProfileController.setUI(mIUserProfileUI)
        mIUserProfileUI.setController(mIUserProfileController)
        mIUserProfileUI.onCreate()
        val mAppBarLayout = activity?.findViewById<AppBarLayout>(R.id.appbar) as AppBarLayout
        mAppBarLayout.setExpanded(false)
        activity?.supportInvalidateOptionsMenu()
    }

    fun setProfilePic(picPath: String) {
        mIUserProfileUI.setProfilePic(picPath)
    }

    companion object {
        @JvmStatic
        fun newInstance(): UserProfileFragment {
            return UserProfileFragment()
        }
    }
}
