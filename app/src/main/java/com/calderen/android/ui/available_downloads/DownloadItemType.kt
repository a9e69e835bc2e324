/*
 * Row kinds; the adapter uses each ordinal as its view type.
 */
package com.calderen.android.ui.available_downloads

enum class DownloadItemType {
    Item, Header
}
