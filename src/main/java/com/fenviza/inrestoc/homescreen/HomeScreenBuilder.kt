package com.fenviza.inrestoc.homescreen

import com.fenviza.inrestoc.baseriblet.Builder
import com.fenviza.inrestoc.baseriblet.Component
import com.fenviza.inrestoc.fragments.HomeScreenActivity

/**
 * Builder for the {HomeScreen}.
 */
class HomeScreenBuilder : Builder {

    /**
     * @param activity The activity hosting the home screen.
     *
     * @return A new [HomeScreenComponent].
     */
    override fun build(activity: HomeScreenActivity): Component {
        // The interactor needs the router, and the view needs the interactor. So the view is
        // created last and handed to the interactor through setView.
        val router = HomeScreenRouter(activity)
        val interactor = HomeScreenInteractor(router)
        interactor.setView(HomeScreenView(mInteractor = interactor))
        return HomeScreenComponent(builder = this, interactor = interactor, router = router)
    }

}
