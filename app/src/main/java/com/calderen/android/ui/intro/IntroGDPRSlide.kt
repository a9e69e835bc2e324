/*
 * The last page of the intro. Each button stores true or false as the personalised-ads consent and
 * closes the hosting activity. Nothing is stored if the user leaves without pressing either
 * button.
 */
package com.calderen.android.ui.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.calderen.R
import com.calderen.android.data.ApplicationPreferences
import com.calderen.android.getAppComponent
import kotlinx.android.synthetic.main.fragment_intro_gdpr.*
import javax.inject.Inject

/**
 * Asks for consent to personalised ads and keeps the answer.
 */
class IntroGDPRSlide : Fragment() {

    @Inject
    lateinit var applicationPreferences: ApplicationPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injected in onCreate, before any button can call answer, which reads
        // applicationPreferences.
        requireContext().getAppComponent().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_intro_gdpr, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        agreeButton.setOnClickListener { answer(true) }
        declineButton.setOnClickListener { answer(false) }
    }

    /**
     * The preference setter uses apply, so finish does not wait for the disk write. The activity
     * is null-checked because the slide may already be detached.
     */
    private fun answer(consent: Boolean) {
        applicationPreferences.personalizedAdsConsent = consent
        activity?.finish()
    }
}
