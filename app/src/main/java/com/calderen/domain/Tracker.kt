/*
 * The two events each tracker accepts; Analytics forwards both of them.
 */
package com.calderen.domain

interface Tracker {
    fun trackAction(action: Action)
    fun reportNotWorkingVideoSite(site: String)
}
