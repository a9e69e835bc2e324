/*
 * Ties the presenter to the fragment's view. The presenter starts in onViewCreated and stops in
 * onDestroyView, so it can start several times over one fragment's life. The model lives through
 * recreation in the saved-state bundle.
 */
package com.calderen.android.mvp

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.Fragment
import com.calderen.android.getAppComponent
import com.calderen.android.injection.ApplicationComponent
import com.calderen.presentation.BaseMvpPresenter
import javax.inject.Inject

/**
 * Injects the fragment, creates its presentation model or restores it from the saved state, and
 * runs the presenter while the fragment has a view.
 */
abstract class BaseMvpFragment<PM : Parcelable, V, P : BaseMvpPresenter<PM, V>> : Fragment() {

    @Inject
    lateinit var presenter: P

    lateinit var presentationModel: PM

    abstract fun performInjection(appComponent: ApplicationComponent)

    abstract fun createPresentationModel(): PM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated, which reads presenter. If performInjection does not set
        // presenter, reading that lateinit field throws.
        performInjection(requireContext().getAppComponent())
        // On recreation the saved model is reused instead of a fresh one, so the presenter resumes
        // with the state it left.
        presentationModel = savedInstanceState?.getParcelable(KEY_PRESENTATION_MODEL) ?: createPresentationModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast is not checked at runtime. Each subclass must also implement V, or the mismatch
        // only shows up inside the presenter.
        @Suppress("UNCHECKED_CAST")
        presenter.start(this as V, presentationModel)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_PRESENTATION_MODEL, presentationModel)
    }

    override fun onDestroyView() {
        // Runs before super.onDestroyView, while the view still exists.
        presenter.stop()
        super.onDestroyView()
    }

    companion object {
        const val KEY_PRESENTATION_MODEL = "key-presentation-model"
    }
}
