/*
 * A Room row in bookmarks holding a page URL and its favicon bitmap.
 */
package com.calderen.android.data.model

import android.graphics.Bitmap
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "bookmarks")
class Bookmark() {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var url: String = ""
    var faviconBitmap: Bitmap? = null

    /**
     * Room ignores this constructor and uses the empty one. The id stays 0, so an insert generates
     * it.
     */
    @Ignore
    constructor(_url: String, _faviconBitmap: Bitmap?) : this() {
        url = _url
        faviconBitmap = _faviconBitmap
    }
}
