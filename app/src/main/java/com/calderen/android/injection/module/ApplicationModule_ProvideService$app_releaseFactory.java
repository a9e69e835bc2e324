/*
 * Supplies a VideoDownloaderService to Dagger by calling the module's provider method on each
 * get() and failing fast if that method returns null.
 */
package com.calderen.android.injection.module;

import com.calderen.network.VideoDownloaderService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideService$app_releaseFactory implements Factory<VideoDownloaderService> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideService$app_releaseFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public VideoDownloaderService get() {
    // Nothing is stored here, so every call invokes the module method again.
    return provideService$app_release(module);
  }

  public static ApplicationModule_ProvideService$app_releaseFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideService$app_releaseFactory(module);
  }

  public static VideoDownloaderService provideService$app_release(ApplicationModule module) {
    // A null from the module throws NullPointerException with this message instead of reaching the
    // places it would be injected.
    return Preconditions.checkNotNull(module.provideService$app_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
