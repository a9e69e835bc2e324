/*
 * Opens the system share chooser with the URL as plain text; nothing happens when context is null.
 */
package com.calderen.android.utils

import android.content.Context
import android.content.Intent

object ShareUtils {
    fun shareTextUrl(url: String, context: Context?) {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        context?.startActivity(Intent.createChooser(share, null))
    }
}
