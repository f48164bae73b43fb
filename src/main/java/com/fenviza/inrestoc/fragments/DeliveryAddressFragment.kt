/*
 * Shows the delivery address screen and hands its lifecycle to an interactor. onAttach builds the
 * interactor from the host HomeScreenActivity. onCreate, onViewCreated and onAddressReceived then
 * forward to it, so none of them may run before attach. onViewCreated also passes on the fragment
 * arguments, collapses the app bar and refreshes the options menu.
 */
package com.fenviza.inrestoc.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.appbar.AppBarLayout
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.deliveryaddress.DeliveryAddressBuilder
import com.fenviza.inrestoc.deliveryaddress.DeliveryAddressInteractor
import com.fenviza.inrestoc.deliveryaddress.data.Address

/**
 * A simple [Fragment] subclass.
 * Use the [DeliveryAddressFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class DeliveryAddressFragment : Fragment() {

    private lateinit var mInteractor : DeliveryAddressInteractor

    /**
     * Calling this before onAttach throws, because the lateinit mInteractor is not set until then.
     */
    fun onAddressReceived(address: Address?) {
        mInteractor.onAddressReceived(address)
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val deliveryAddressFragmentBuilder  = DeliveryAddressBuilder()
        val activityComponent = deliveryAddressFragmentBuilder.build((activity as HomeScreenActivity))
        // The component's interactor is cast to the concrete type, so any other type throws
        // ClassCastException.
        mInteractor = (activityComponent.interactor) as DeliveryAddressInteractor
        mInteractor.onAttach((activity as HomeScreenActivity))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mInteractor.onCreate(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_delivery_address, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The inflated view and the arguments bundle go to the interactor together, and the bundle
        // may be null.
        mInteractor.onViewCreated(view , arguments)
        val appBarLayout : AppBarLayout? = activity?.findViewById<View>(R.id.appbar) as AppBarLayout
        appBarLayout!!.setExpanded(false)
        activity?.supportInvalidateOptionsMenu()

    }

    companion object {
        @JvmStatic
        fun newInstance() = DeliveryAddressFragment()
    }
}
