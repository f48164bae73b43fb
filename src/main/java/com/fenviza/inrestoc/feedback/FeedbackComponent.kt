package com.fenviza.inrestoc.feedback

import com.fenviza.inrestoc.baseriblet.Component

/**
 * Holds references to the builder, router and interactor so they live as long as the component.
 */
class FeedbackComponent(
    override val builder: FeedbackBuilder,
    override val router: FeedbackRouter,
    override val interactor: FeedbackInteractor
) : Component {
}
