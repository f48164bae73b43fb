/*
 * Holds the home screen's builder, router and interactor as the three properties Component
 * declares.
 */
package com.fenviza.inrestoc.homescreen

import com.fenviza.inrestoc.baseriblet.Component

class HomeScreenComponent(
    override val builder: HomeScreenBuilder,
    override val router: HomeScreenRouter,
    override val interactor: HomeScreenInteractor
) : Component {
}
