/*
 * Pairs a thumbnail id with its image URL, read by Gson and parcelable.
 */
package com.calderen.network

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Thumbnail(
    @SerializedName("id")
    val id: String,
    @SerializedName("url")
    val url: String
) : Parcelable
