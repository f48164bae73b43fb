/*
 * Assembles the map feature: a router on the activity, an interactor over it, and a view bound
 * back to the interactor, returned together.
 */
package com.fenviza.inrestoc.map

import com.fenviza.inrestoc.baseriblet.Builder
import com.fenviza.inrestoc.baseriblet.Component
import com.fenviza.inrestoc.fragments.HomeScreenActivity

class MapBuilder : Builder
{
    override fun build(activity: HomeScreenActivity): Component
    {
        val router = MapRouter(activity)
        val interactor = MapInteractor(router)
        interactor.setView(MapView(interactor))
        return MapComponent(this,router,interactor)
    }
}
