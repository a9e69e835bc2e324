/*
 * Small helpers: one hides the soft keyboard through the focused view, the other looks up a MIME
 * type from the URL's file extension.
 */
package com.calderen.android.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap

object Utils {
    fun hideKeyboard(activity: Activity?) {
        // Returns without doing anything when activity is null or no view has focus.
        val view = activity?.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The MIME type that the URL's file extension stands for, or null.
     */
    fun getMimeType(url: String): String? =
        MimeTypeMap.getFileExtensionFromUrl(url)?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.toLowerCase()) }
}
