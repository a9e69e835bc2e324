/*
 * Each getter reads the default SharedPreferences again on every call, so a change made on the
 * settings screen applies from the next call. A key that was never stored yields the fallback
 * written here.
 */
package com.calderen.android.utils

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * Reads the settings screen's keys (res/xml/preferences.xml), with the same defaults.
 */
object PrefUtils {
    private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Returns default when the key has never been stored.
     */
    private fun flag(context: Context, key: String, default: Boolean) = prefs(context).getBoolean(key, default)

    /**
     * Both a missing key and a stored null fall back to the DuckDuckGo start page.
     */
    fun getDefaultWebPage(context: Context): String =
        prefs(context).getString("default_web_page", null) ?: "https://duckduckgo.com"

    /**
     * The fallback ends with q=, ready for query text to follow it.
     */
    fun getSearchQuery(context: Context): String =
        prefs(context).getString("search_query", null) ?: "https://duckduckgo.com/?q="

    /**
     * Seven of the ten flags default to on. Location, password saving and clearing the cache on
     * exit default to off.
     */
    fun isAdblockEnabled(context: Context) = flag(context, "adblock", true)

    fun getDoNotTrackEnabled(context: Context) = flag(context, "do_not_track", true)

    fun getRemoveIdentifyingHeadersEnabled(context: Context) = flag(context, "remove_identifying_headers", true)

    fun getLocationEnabled(context: Context) = flag(context, "location", false)

    fun getSavePasswordsEnabled(context: Context) = flag(context, "save_passwords", false)

    fun getBlockThirdPartyCookiesEnabled(context: Context) = flag(context, "block_third_party_cookies", true)

    fun getClearCacheExit(context: Context) = flag(context, "clear_cache_exit", false)

    fun getClearHistoryExitEnabled(context: Context) = flag(context, "clear_history_exit", true)

    fun getClearCookiesExitEnabled(context: Context) = flag(context, "clear_cookies_exit", true)

    fun getClearWebStorageExitEnabled(context: Context) = flag(context, "clear_web_storage_exit", true)
}
