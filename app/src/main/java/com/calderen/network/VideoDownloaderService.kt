/*
 * Retrofit POSTs a URL to /video-info; Response lets non-2xx replies arrive as successes.
 */
package com.calderen.network

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface VideoDownloaderService {
    @POST("/video-info")
    fun videoInfo(@Body urlBody: UrlBody): Single<Response<VideoInfo>>
}
