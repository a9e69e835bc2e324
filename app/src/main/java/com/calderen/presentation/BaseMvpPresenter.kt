package com.calderen.presentation

/**
 * Holds the view between start and stop, and the presentation model that outlives the view.
 */
abstract class BaseMvpPresenter<PM : Any, V> {
    var view: V? = null
    lateinit var presentationModel: PM

    open fun start(view: V, presentationModel: PM) {
        this.view = view
        this.presentationModel = presentationModel
    }

    open fun stop() {
        view = null
    }

    fun setFragment(view: V) {
        this.view = view
    }
}
