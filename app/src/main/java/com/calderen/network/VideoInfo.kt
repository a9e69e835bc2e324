package com.calderen.network

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * The backend's answer about a page: its title, preview image and the formats it can be fetched in.
 */
@Parcelize
data class VideoInfo(
    @SerializedName("fulltitle")
    val fullTitle: String,
    @SerializedName("thumbnail")
    val thumbnail: String?,
    @SerializedName("thumbnails")
    val thumbnails: List<Thumbnail>,
    @SerializedName("formats")
    val formats: List<Format>
) : Parcelable
