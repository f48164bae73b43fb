package com.fenviza.inrestoc.deliveryaddress

import com.fenviza.inrestoc.baseriblet.Component

/**
 * Holds references to the builder, router and interactor so they live as long as the component.
 */
class DeliveryAddressComponent(
    val builder: DeliveryAddressBuilder,
    val router: DeliveryAddressRouter,
    val interactor: DeliveryAddressInteractor
) : Component {
}
