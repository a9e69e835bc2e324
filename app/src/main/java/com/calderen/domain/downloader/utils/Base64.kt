/*
 * Converts text to and from URL-safe Base64 over its UTF-8 bytes; only URL_SAFE is set, so default
 * padding and line wrapping apply.
 */
package com.calderen.domain.downloader.utils

import android.util.Base64
import kotlin.text.Charsets

fun base64Encode(text: String): String {
    val data = text.toByteArray(Charsets.UTF_8)
    return Base64.encodeToString(data, Base64.URL_SAFE)
}

fun base64decode(text: String): String {
    val base64EncodedBytes = Base64.decode(text, Base64.URL_SAFE)
    return String(base64EncodedBytes, Charsets.UTF_8)
}
