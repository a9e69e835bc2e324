/*
 * Forwards each call to the trackers in list order; an empty list sends nothing.
 */
package com.calderen.domain

import android.app.Application

/**
 * Hands every event to each tracker.
 */
class Analytics(application: Application, private val trackers: List<Tracker>) {
    fun trackAction(action: Action) = trackers.forEach { it.trackAction(action) }

    fun reportNotWorkingVideoSite(site: String) = trackers.forEach { it.reportNotWorkingVideoSite(site) }
}
