package com.fenviza.inrestoc.baseriblet

/**
 * Keeps a screen's builder, router and interactor together for as long as the screen lives.
 */
interface Component {
    val builder: Builder
    val router: Router
    val interactor: Interactor<*>
}
