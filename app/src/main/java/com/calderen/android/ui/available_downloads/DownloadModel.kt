/*
 * Base for list rows; itemType picks the layout, and id feeds getItemId.
 */
package com.calderen.android.ui.available_downloads

sealed class DownloadModel {
    abstract val title: String

    abstract val id: String

    abstract val itemType: DownloadItemType
}
