package com.fenviza.inrestoc.baseriblet

import com.fenviza.inrestoc.fragments.HomeScreenActivity

/**
 * Builds a screen's component (router, interactor and view) for the hosting activity.
 */
interface Builder {
    fun build(activity: HomeScreenActivity): Component
}
