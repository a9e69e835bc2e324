/*
 * Provides the app-wide objects for ApplicationComponent; each provider is @Singleton, so the
 * component builds it once. Providers chain through their parameters: the Application feeds
 * SharedPreferences, which feed ApplicationPreferences. The download database feeds its two DAOs,
 * and the DownloadDao plus Analytics feed DownloadManager. The companion constants set the HTTP
 * timeouts and the default backend URL.
 */
package com.calderen.android.injection.module

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.calderen.android.data.ApplicationPreferences
import com.calderen.android.data.FileDao
import com.calderen.android.data.FileDatabase
import com.calderen.android.data.getFileDatabase
import com.calderen.domain.Analytics
import com.calderen.domain.FirebaseTracker
import com.calderen.domain.downloader.DownloadManager
import com.calderen.domain.downloader.db.DownloadDao
import com.calderen.domain.downloader.db.DownloadDatabase
import com.calderen.domain.downloader.db.DownloadWithPartsDao
import com.calderen.domain.downloader.db.getDatabase
import com.calderen.domain.media.InMemoryMediaStore
import com.calderen.domain.media.MediaStore
import com.calderen.network.VideoDownloaderService
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import javax.inject.Singleton

@Module
class ApplicationModule(private val application: Application) {
    @Provides
    @Singleton
    internal fun provideApplication(): Application {
        return application
    }

    @Provides
    @Singleton
    internal fun provideApplicationContext(): Context {
        return application.applicationContext
    }

    @Provides
    @Singleton
    internal fun provideSharedPreferences(app: Application): SharedPreferences {
        // Uses the package's default preferences file, so ApplicationPreferences shares a store
        // with any code that calls getDefaultSharedPreferences.
        return PreferenceManager.getDefaultSharedPreferences(app)
    }

    @Provides
    @Singleton
    internal fun provideApplicationPreferences(sharedPreferences: SharedPreferences): ApplicationPreferences {
        return ApplicationPreferences(sharedPreferences)
    }

    @Provides
    @Singleton
    internal fun provideNotificationManager(application: Application): NotificationManager {
        // If the service lookup returns null, the non-null cast throws instead of providing null.
        return application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    @Provides
    @Singleton
    internal fun provideAnalytics(): Analytics {
        // The list holds a single FirebaseTracker built on the same Application.
        val trackers = listOf(FirebaseTracker(application))
        return Analytics(application, trackers)
    }

    @Provides
    @Singleton
    internal fun provideOkHttpClient(): OkHttpClient {
        // The connect, read and write timeouts are each TIMEOUT, 30 seconds. Redirects are
        // followed, including between HTTP and HTTPS, and failed connections are retried.
        return with(OkHttpClient.Builder()) {
            connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            readTimeout(TIMEOUT, TimeUnit.SECONDS)
            writeTimeout(TIMEOUT, TimeUnit.SECONDS)
            followRedirects(true)
            followSslRedirects(true)
            retryOnConnectionFailure(true)
            build()
        }
    }

    @Provides
    @Singleton
    internal fun provideDownloadDatabase(): DownloadDatabase {
        return getDatabase(application)
    }


    @Provides
    @Singleton
    internal fun provideDownloadsDao(downloadDatabase: DownloadDatabase): DownloadDao {
        return downloadDatabase.downloadDao
    }

    @Provides
    @Singleton
    internal fun provideDownloadsWithPartsDao(downloadDatabase: DownloadDatabase): DownloadWithPartsDao {
        return downloadDatabase.downloadsWithPartsDao
    }

    @Provides
    @Singleton
    internal fun provideFileDatabase(): FileDatabase {
        // getFileDatabase also caches its own instance, so this scope and that cache yield the
        // same object.
        return getFileDatabase(application)
    }

    @Provides
    @Singleton
    internal fun provideFileDao(fileDatabase: FileDatabase): FileDao {
        return fileDatabase.getFileDao()
    }

    @Provides
    @Singleton
    internal fun provideDownloadManager(
        application: Application, downloadDao: DownloadDao, analytics: Analytics
    ): DownloadManager {
        return DownloadManager(application, downloadDao, analytics)
    }

    @Provides
    @Singleton
    internal fun provideMediaStore(): MediaStore {
        return InMemoryMediaStore()
    }

    @Provides
    @Singleton
    internal fun provideWorkerCache(): MutableMap<String, Int> {
        return mutableMapOf()
    }

    @Provides
    @Singleton
    internal fun provideService(): VideoDownloaderService {
        // The JVM system property backend.url overrides BASE_URL when set. The Gson converter and
        // RxJava2 adapter let service methods return Rx types whose bodies are parsed by Gson.
        val retrofit = Retrofit.Builder().baseUrl(System.getProperty("backend.url", BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
        return retrofit.create(VideoDownloaderService::class.java)
    }

    companion object {
        private const val TIMEOUT: Long = 30
        private const val BASE_URL = "https://backend.example"
    }
}
