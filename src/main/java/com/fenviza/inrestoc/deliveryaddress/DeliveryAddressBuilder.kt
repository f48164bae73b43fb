/*
 * Assembles the delivery-address module: the router from the activity, the interactor from the
 * router and the view from the interactor. Then setView gives the interactor its view, closing the
 * loop before the component bundles the builder, router and interactor.
 */
package com.fenviza.inrestoc.deliveryaddress

import com.fenviza.inrestoc.baseriblet.Builder
import com.fenviza.inrestoc.baseriblet.Component
import com.fenviza.inrestoc.fragments.HomeScreenActivity

class DeliveryAddressBuilder : Builder {
    override fun build(activity: HomeScreenActivity): Component {
        val router = DeliveryAddressRouter(activity)
        val interactor = DeliveryAddressInteractor(router)
        val view = DeliveryAddressView(interactor)
        interactor.setView(view)
        return DeliveryAddressComponent(this, router, interactor)
    }
}
