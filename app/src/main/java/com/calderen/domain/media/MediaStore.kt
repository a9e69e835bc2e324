/*
 * Read-only set of found media plus a current URL, filled by URL through addVideo.
 */
package com.calderen.domain.media

import com.calderen.android.data.model.Media

interface MediaStore {
    val videos: Set<Media>
    var currentUrl: String
    fun isEmpty(): Boolean
    fun clear()
    fun addVideo(url: String, title: String?, mimeType: String)
}
