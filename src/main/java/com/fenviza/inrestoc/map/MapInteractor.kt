/*
 * Passes fragment lifecycle calls and location results on to MapView, and navigation requests on
 * to MapRouter. onCreate keeps the fragment and its saved state, so that onViewCreated can later
 * hand that bundle to the view. onAttach gives the view the activity. setView has to run before
 * any call that reaches the view, because mView is lateinit and reading it earlier throws.
 */
package com.fenviza.inrestoc.map

import android.location.Location
import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.fenviza.inrestoc.baseriblet.Interactor
import com.fenviza.inrestoc.fragments.MapFragment

class MapInteractor(mRouter: MapRouter) : Interactor<MapRouter>(mRouter)
{
    lateinit var mView:MapView
    /**
     * Stays null until onCreate runs, so onViewCreated passes null if it comes first.
     */
    private var mSavedInstanceState:Bundle? = null
    lateinit var mFragment: MapFragment
    lateinit var mActivity: FragmentActivity

    fun gotoHomeScreenFragment()
    {
        router.gotoHomeScreenFragment()
    }

    fun gotoOutletFragment(fragmentName:String,tabs:Int)
    {
        router.gotoOutletFragment(fragmentName,tabs)
    }

    fun onViewCreated(view:View)
    {
        mView.onViewCreated(view,mSavedInstanceState)
    }

    fun onStop()
    {
        mView.onStop()
    }

    fun onResume()
    {
        mView.onResume()
    }

    fun onPause()
    {
        mView.onPause()
    }

    fun onDestroyView()
    {
        mView.onDestroyView()
    }

    fun onLowMemory()
    {
        mView.onLowMemory()
    }

    fun onSpinnerSelected()
    {
        mView.onSpinnerSelected()
    }

    fun setView(view:MapView)
    {
        mView = view
    }

    fun onCreate(mapFragment: MapFragment, savedInstanceState: Bundle?)
    {
        mFragment = mapFragment
        // A null bundle is stored as it is, which marks a fresh start with no saved map state.
        mSavedInstanceState = savedInstanceState
    }

    fun onAttach(activity: FragmentActivity)
    {
        mView.onAttach(activity)
        mActivity = activity
    }

    fun onLocationRequestReceived(location: Location?)
    {
        mView.onLocationRequestReceived(location)
    }
}
