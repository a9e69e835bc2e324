/*
 * Builds BrowserPresenter instances for Dagger from six providers, one for each constructor
 * argument. The constructor only stores the providers, and nothing is resolved until get() pulls a
 * value from each one and passes them in the constructor's order. create() is a static alternative
 * to the constructor. newInstance() builds a presenter directly from values that are already
 * resolved and does not use the providers.
 */
package com.calderen.presentation.browser;

import android.content.Context;

import com.calderen.android.data.FileDao;
import com.calderen.domain.Analytics;
import com.calderen.domain.downloader.DownloadManager;
import com.calderen.domain.media.MediaStore;
import com.calderen.network.VideoDownloaderService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BrowserPresenter_Factory implements Factory<BrowserPresenter> {
  /**
   * Providers are kept instead of resolved values, so each dependency is looked up only when get()
   * runs, and again on every call.
   */
  private final Provider<Context> contextProvider;

  private final Provider<FileDao> fileDaoProvider;

  private final Provider<MediaStore> mediaStoreProvider;

  private final Provider<DownloadManager> downloadManagerProvider;

  private final Provider<VideoDownloaderService> serviceProvider;

  private final Provider<Analytics> analyticsProvider;

  public BrowserPresenter_Factory(
      Provider<Context> contextProvider,
      Provider<FileDao> fileDaoProvider,
      Provider<MediaStore> mediaStoreProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<VideoDownloaderService> serviceProvider,
      Provider<Analytics> analyticsProvider) {
    this.contextProvider = contextProvider;
    this.fileDaoProvider = fileDaoProvider;
    this.mediaStoreProvider = mediaStoreProvider;
    this.downloadManagerProvider = downloadManagerProvider;
    this.serviceProvider = serviceProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public BrowserPresenter get() {
    // Each provider is queried on every call, so whether presenters share instances depends on the
    // providers, not on this factory.
    return new BrowserPresenter(
        contextProvider.get(),
        fileDaoProvider.get(),
        mediaStoreProvider.get(),
        downloadManagerProvider.get(),
        serviceProvider.get(),
        analyticsProvider.get());
  }

  public static BrowserPresenter_Factory create(
      Provider<Context> contextProvider,
      Provider<FileDao> fileDaoProvider,
      Provider<MediaStore> mediaStoreProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<VideoDownloaderService> serviceProvider,
      Provider<Analytics> analyticsProvider) {
    return new BrowserPresenter_Factory(
        contextProvider,
        fileDaoProvider,
        mediaStoreProvider,
        downloadManagerProvider,
        serviceProvider,
        analyticsProvider);
  }

  public static BrowserPresenter newInstance(
      Context context,
      FileDao fileDao,
      MediaStore mediaStore,
      DownloadManager downloadManager,
      VideoDownloaderService service,
      Analytics analytics) {
    // Uses the same argument order as get(), with values supplied by the caller, so no provider is
    // consulted.
    return new BrowserPresenter(context, fileDao, mediaStore, downloadManager, service, analytics);
  }
}
