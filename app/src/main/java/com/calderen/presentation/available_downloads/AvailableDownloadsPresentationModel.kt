/*
 * Parcelable holder for the screen's optional video info, generated by @Parcelize.
 */
package com.calderen.presentation.available_downloads

import android.os.Parcelable

import com.calderen.network.VideoInfo

import kotlinx.android.parcel.Parcelize

@Parcelize
class AvailableDownloadsPresentationModel(
        val videoInfo: VideoInfo?) : Parcelable
