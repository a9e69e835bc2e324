/*
 * Describes one downloadable format of a video, parsed by Gson from snake_case JSON keys through
 * the SerializedName mappings and passable between Android components as a Parcelable.
 */
package com.calderen.network

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Format(
    @SerializedName("container")
    val container: String,
    @SerializedName("ext")
    val ext: String,
    @SerializedName("filesize")
    val fileSize: Int,
    @SerializedName("format")
    val format: String,
    @SerializedName("format_id")
    val formatId: String,
    @SerializedName("format_note")
    val formatNote: String,
    @SerializedName("fps")
    val fps: Int,
    @SerializedName("height")
    val height: Int,
    @SerializedName("player_url")
    val playerUrl: String,
    @SerializedName("protocol")
    val protocol: String,
    @SerializedName("quality")
    val quality: Int,
    @SerializedName("resolution")
    val resolution: String,
    @SerializedName("tbr")
    val tbr: Double,
    @SerializedName("url")
    val url: String,
    @SerializedName("width")
    val width: Int
) : Parcelable
