/*
 * Hosts the home screen by passing nearly all lifecycle events and public operations to a
 * HomeScreenInteractor built in onAttach. Interactor setup happens in onCreateView and receives
 * the saved state. The pause, resume, stop, destroy-view and low-memory hooks call the interactor
 * before the superclass. The host activity drives the screen through refreshView,
 * setCurrentLocation and the spinner methods.
 */
package com.fenviza.inrestoc.fragments

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.appbar.AppBarLayout
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.homescreen.HomeScreenBuilder
import com.fenviza.inrestoc.homescreen.HomeScreenInteractor

import kotlin.jvm.JvmStatic

class HomeScreenFragment : Fragment() {

    private lateinit var mInteractor: HomeScreenInteractor

    /**
     * The result comes straight from the interactor's collapseFab call.
     */
    fun isFabExpanded(): Boolean{
        return mInteractor.collapseFab()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val builder = HomeScreenBuilder()
        val team = builder.build(activity as HomeScreenActivity)
        mInteractor = team.interactor as HomeScreenInteractor
        mInteractor.onAttach(activity as HomeScreenActivity)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Interactor setup gets the saved state here, before the layout is inflated and before
        // onViewCreated hands it the view.
        mInteractor.onCreate(this, savedInstanceState)
        return inflater.inflate(R.layout.fragment_home_screen, container, false)
    }

    override fun onDestroyView() {
        mInteractor.onDestroyView()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        mInteractor.onLowMemory()
        super.onLowMemory()
    }

    override fun onPause() {
        mInteractor.onPause()
        super.onPause()
    }

    override fun onResume() {
        mInteractor.onResume()
        super.onResume()
    }

    override fun onStop() {
        mInteractor.onStop()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState : Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val am: AppBarLayout = (activity?.findViewById(R.id.appbar)as AppBarLayout)
        am.setExpanded(false)
        activity?.supportInvalidateOptionsMenu()
        // The interactor receives the view only after the app bar is collapsed and the menu
        // invalidated, which is the reverse of the feedback screen's order.
        mInteractor.onViewCreated(view)
    }

    fun refreshView(){
        mInteractor.refreshView()
    }

    /**
     * A null location is passed through unchanged, so the interactor decides how to handle it.
     */
    fun setCurrentLocation(location: Location?){
        mInteractor.setCurrentLocation(location)
    }

    fun setSpinnerSelection(){
        mInteractor.setSpinnerSelection()
    }

    fun updateB2CList(){
        // Passes true to setSpinnerSelection, while setSpinnerSelection above uses the call with
        // no argument.
        mInteractor.setSpinnerSelection(true)
    }

    companion object {
        @JvmStatic
        fun newInstance() = HomeScreenFragment()
    }
}
