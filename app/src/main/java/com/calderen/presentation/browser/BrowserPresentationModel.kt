package com.calderen.presentation.browser

import android.os.Parcelable
import com.calderen.android.data.model.Bookmark
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable so it survives in the fragment's saved state; the bookmark row is looked up again
 * after a restore.
 */
@Parcelize
class BrowserPresentationModel(
    var currentUrl: String?,
    var isCurrentUrlInBookmarks: Boolean = false,
    var isDesktopSiteRequest: Boolean = false
) : Parcelable {
    @IgnoredOnParcel
    var currentBookmark: Bookmark? = null
}
