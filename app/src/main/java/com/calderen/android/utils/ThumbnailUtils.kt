package com.calderen.android.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object ThumbnailUtils {
    /**
     * What the view shows now, drawn into a bitmap of its size (at least one pixel).
     */
    fun generateBitmapFromView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
