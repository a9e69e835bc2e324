/*
 * Holds one downloadable video entry by title and URL, with a fresh random id and the Item type
 * unless others are given.
 */
package com.calderen.android.ui.available_downloads

import java.util.UUID

data class VideoDownloadModel(
        override val title: String,
        val url: String,
        override val id: String = UUID.randomUUID().toString(),
        override val itemType: DownloadItemType = DownloadItemType.Item
) : DownloadModel()
