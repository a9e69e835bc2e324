package com.calderen.android.data.model

import android.net.Uri

/**
 * A video found on the page, under the URL it was loaded from.
 */
class Media(val orginalMediaPath: String) {
    val video = Video()
    var size: Int = 0

    val title: String
        get() = video.title?.takeIf { it.isNotBlank() } ?: Uri.parse(orginalMediaPath).lastPathSegment ?: orginalMediaPath

    class Video {
        var videoUrl: String? = null
        var title: String? = null
    }

    companion object {
        /**
         * Largest first; two media of the same size count as the same video.
         */
        val DESCENDING_COMPARATOR: Comparator<Media> = compareByDescending { it.size }
    }
}
