/*
 * Hosts the map screen by forwarding lifecycle callbacks and host events to a MapInteractor built
 * by MapBuilder against HomeScreenActivity. mInteractor is lateinit and assigned in onAttach, so
 * each other callback relies on onAttach having run first. The fragment itself only sets the
 * action bar title, inflates its layout and collapses the app bar.
 */
package com.fenviza.inrestoc.fragments

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.appbar.AppBarLayout
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.map.MapBuilder
import com.fenviza.inrestoc.map.MapInteractor

class MapFragment : Fragment() {

    private lateinit var mInteractor: MapInteractor

    companion object {
        fun newInstance(): MapFragment {
            return MapFragment()
        }
    }

    /**
     * The host must be HomeScreenActivity. The built UI's interactor is cast to MapInteractor and
     * attached here, before onCreate uses it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val mapBuilder = MapBuilder()
        val mapBaseUi = mapBuilder.build(activity as HomeScreenActivity)
        mInteractor = mapBaseUi.interactor as MapInteractor
        mInteractor.onAttach(activity as FragmentActivity)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mInteractor.onCreate(this, savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val actionBar = (activity as HomeScreenActivity).supportActionBar
        actionBar?.run {
            this.title = activity?.getString(R.string.get_directions)
        }
        return inflater.inflate(R.layout.fragment_location_info, container, false)
    }

    override fun onDestroyView() {
        // The interactor is told before super runs, while the view still exists.
        mInteractor.onDestroyView()
        super.onDestroyView()
    }

    fun onLocationRequestReceived(location: Location?) {
        // A null location is forwarded as is.
        mInteractor.onLocationRequestReceived(location)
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

    fun onSpinnerSelected() {
        mInteractor.onSpinnerSelected()
    }

    override fun onStop() {
        mInteractor.onStop()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mInteractor.onViewCreated(view)

        // Collapses the app bar and rebuilds the options menu each time this view is created.
        val mAppBarLayout = activity?.findViewById<AppBarLayout>(R.id.appbar) as AppBarLayout
        mAppBarLayout.setExpanded(false)
        activity?.supportInvalidateOptionsMenu()
    }
}
