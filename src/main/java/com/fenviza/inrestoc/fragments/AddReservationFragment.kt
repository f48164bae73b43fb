/*
 * Hosts the reserve-a-table screen. onCreateView inflates the layout and sets the action bar
 * title. onActivityCreated then collapses the app bar, builds the UI wrapper around the inflated
 * view and a controller around that UI, and links the two. onDestroyView, setSpinnerSelection and
 * updateB2CList all forward to that UI, so it must already be built when they are called.
 */
package com.fenviza.inrestoc.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.appbar.AppBarLayout
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.addreservation.controller.AddReservationController
import com.fenviza.inrestoc.addreservation.controller.IAddReservationController
import com.fenviza.inrestoc.addreservation.view.AddReservationBaseUI
import com.fenviza.inrestoc.addreservation.view.IAddReservation

class AddReservationFragment : Fragment() {
    private lateinit var mIAddReservation: IAddReservation
    private lateinit var ret: View
    private lateinit var mIAddReservationController: IAddReservationController

    companion object {
        fun newInstance(): AddReservationFragment {
            return AddReservationFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val appBarLayout : AppBarLayout? = activity?.findViewById<View>(R.id.appbar) as AppBarLayout
        appBarLayout!!.setExpanded(false)
        // Uses ret from onCreateView, which the fragment lifecycle runs first. The host must be a
        // HomeScreenActivity or the cast fails.
        mIAddReservation = AddReservationBaseUI(ret, (activity as HomeScreenActivity))
        mIAddReservationController = AddReservationController(mIAddReservation,(activity as HomeScreenActivity))
        // The UI and the controller refer to each other, so the controller is set only after both
        // exist.
        mIAddReservation.setController(mIAddReservationController)
        // Rebuilds the host's options menu for this screen.
        activity?.supportInvalidateOptionsMenu()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        ret = inflater.inflate(R.layout.reserve_a_table_screen,container,false)
        val actionBar = (activity as  HomeScreenActivity).supportActionBar
        actionBar!!.title = activity?.getString(R.string.reserve_a_table)
        return ret
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mIAddReservation.onDestroy()
    }
    /**
     * This and updateB2CList both re-apply the selected restaurant through the same UI call.
     */
    fun setSpinnerSelection() {
        mIAddReservation.setSelectedRestaurant()
    }

    fun updateB2CList() {
        mIAddReservation.setSelectedRestaurant()
    }

}
