/*
 * Holds the delivery-address builder, router and interactor as their concrete types, satisfying
 * Component's properties.
 */
package com.fenviza.inrestoc.deliveryaddress

import com.fenviza.inrestoc.baseriblet.Component

class DeliveryAddressComponent(
    override val builder: DeliveryAddressBuilder,
    override val router: DeliveryAddressRouter,
    override val interactor: DeliveryAddressInteractor
) : Component {
}
