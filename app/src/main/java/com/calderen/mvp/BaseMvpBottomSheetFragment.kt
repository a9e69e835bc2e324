/*
 * Bottom sheet base that injects its presenter and keeps a parcelable presentation model across
 * recreation. It starts the presenter on each new view and stops it when the view goes.
 */
package com.calderen.mvp

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.calderen.android.getAppComponent
import com.calderen.android.injection.ApplicationComponent
import com.calderen.android.mvp.BaseMvpFragment.Companion.KEY_PRESENTATION_MODEL
import com.calderen.presentation.BaseMvpPresenter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import javax.inject.Inject

/**
 * The bottom sheet form of BaseMvpFragment: the same injection, presentation model and presenter
 * lifecycle.
 */
abstract class BaseMvpBottomSheetFragment<PM : Parcelable, V, P : BaseMvpPresenter<PM, V>> : BottomSheetDialogFragment() {

    @Inject
    lateinit var presenter: P

    lateinit var presentationModel: PM

    abstract fun performInjection(appComponent: ApplicationComponent)

    abstract fun createPresentationModel(): PM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen here, before onViewCreated uses presenter.
        performInjection(requireContext().getAppComponent())
        // A restored model is reused; otherwise the subclass makes a fresh one.
        presentationModel = savedInstanceState?.getParcelable(KEY_PRESENTATION_MODEL) ?: createPresentationModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The subclass must implement V, or the cast fails once the presenter uses the view.
        @Suppress("UNCHECKED_CAST")
        presenter.start(this as V, presentationModel)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_PRESENTATION_MODEL, presentationModel)
    }

    override fun onDestroyView() {
        // Stopping before super drops the presenter's view reference while the view still exists.
        presenter.stop()
        super.onDestroyView()
    }
}
