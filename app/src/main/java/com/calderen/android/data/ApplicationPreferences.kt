/*
 * Wraps the given SharedPreferences. The consent flag reads as false until it is first set, and
 * writes go through apply, which saves in the background. Listeners can be added to and removed
 * from the same store.
 */
package com.calderen.android.data

import android.content.SharedPreferences

class ApplicationPreferences(private val sharedPreferences: SharedPreferences) {

    /**
     * The user's answer on the intro's consent slide.
     */
    var personalizedAdsConsent: Boolean
        get() = sharedPreferences.getBoolean(KEY_PERSONALIZED_ADS_CONSENT, false)
        set(value) = sharedPreferences.edit().putBoolean(KEY_PERSONALIZED_ADS_CONSENT, value).apply()

    /**
     * SharedPreferences holds listeners weakly, so the caller must keep a reference to the
     * listener. The same object must be passed to removeListener.
     */
    fun addListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
    }

    fun removeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
    }

    companion object {
        private const val KEY_PERSONALIZED_ADS_CONSENT = "personalized_ads_consent"
    }
}
