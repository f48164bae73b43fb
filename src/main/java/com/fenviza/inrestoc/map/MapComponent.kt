/*
 * Holds the map builder, router and interactor as the three properties Component declares.
 */
package com.fenviza.inrestoc.map

import com.fenviza.inrestoc.baseriblet.Component

class MapComponent(
    override val builder: MapBuilder,
    override val router: MapRouter,
    override val interactor: MapInteractor
) : Component {
}
