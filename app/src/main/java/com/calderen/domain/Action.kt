package com.calderen.domain

/**
 * The user actions that are tracked.
 */
enum class Action {
    Browser_Back,
    Browser_Forward,
    Browser_Refresh,
    Browser_RequestDesktopSite,
    Browser_AddToBookmarks,
    Browser_ShareLink,
    Browser_PrivacyPolicy,
    Browser_RateThisApp
}
