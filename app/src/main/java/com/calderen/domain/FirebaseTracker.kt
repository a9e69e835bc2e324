/*
 * Sends events to Firebase Analytics. An action is logged under its enum name with no parameters.
 * A failing site is logged as not_working_video_site, with the site as its one parameter.
 */
package com.calderen.domain

import android.app.Application
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseTracker(application: Application) : Tracker {
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(application)

    override fun trackAction(action: Action) {
        firebaseAnalytics.logEvent(action.name, null)
    }

    override fun reportNotWorkingVideoSite(site: String) {
        firebaseAnalytics.logEvent(EVENT_NOT_WORKING_SITE, Bundle().apply { putString(PARAM_SITE, site) })
    }

    companion object {
        const val EVENT_NOT_WORKING_SITE = "not_working_video_site"
        const val PARAM_SITE = "site"
    }
}
