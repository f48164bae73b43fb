/*
 * Assembles the feedback screen from a router, an interactor and a view, all bound to the hosting
 * activity.
 */
package com.fenviza.inrestoc.feedback

import com.fenviza.inrestoc.baseriblet.Builder
import com.fenviza.inrestoc.baseriblet.Component
import com.fenviza.inrestoc.fragments.HomeScreenActivity

class FeedbackBuilder: Builder {

    /**
     * The router comes first because the interactor needs it; the view takes the interactor and is
     * attached to it afterwards.
     */
    override fun build(activity: HomeScreenActivity): Component {
        val router = FeedbackRouter(activity)
        val interactor = FeedbackInteractor(router)
        interactor.setView(FeedbackView(interactor))
        return FeedbackComponent(this, router, interactor)
    }
}
