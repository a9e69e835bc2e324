/*
 * Section header row; unless an id is given, each instance gets a fresh random UUID.
 */
package com.calderen.android.ui.available_downloads

import java.util.UUID

data class HeaderDownloadModel(
    override val title: String,
    override val id: String = UUID.randomUUID().toString(),
    override val itemType: DownloadItemType = DownloadItemType.Header
) : DownloadModel()
