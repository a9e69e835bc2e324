/*
 * JSON request body carrying the single url field for video-info.
 */
package com.calderen.network

import com.google.gson.annotations.SerializedName

data class UrlBody(
    @SerializedName("url")
    val url: String
)
