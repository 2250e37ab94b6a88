/*
 * A provider that builds a new PresenterRoomPopularity on each get call, passing it the view taken
 * from the wrapped view provider. The static helpers do the same construction from either a ready
 * view or a provider, and create wraps the constructor.
 */
package com.bribemex.kisslive.room.ranking_list.popularity;

import com.bribemex.kisslive.presenter.view.ViewRoomPopularity;

import javax.inject.Provider;

public final class PresenterRoomPopularity_Factory implements Provider<PresenterRoomPopularity> {
  private final Provider<ViewRoomPopularity> mViewProvider;

  public PresenterRoomPopularity_Factory(Provider<ViewRoomPopularity> mViewProvider) {
    this.mViewProvider = mViewProvider;
  }

  @Override
  public PresenterRoomPopularity get() {
    return provideInstance(mViewProvider);
  }

  public static PresenterRoomPopularity_Factory create(
      Provider<ViewRoomPopularity> mViewProvider) {
    return new PresenterRoomPopularity_Factory(mViewProvider);
  }

  public static PresenterRoomPopularity newPresenterRoomPopularity(ViewRoomPopularity mView) {
    return new PresenterRoomPopularity(mView);
  }

  /**
   * Each call creates a fresh presenter and queries the view provider again, so nothing is cached.
   */
  public static PresenterRoomPopularity provideInstance(
      Provider<ViewRoomPopularity> mViewProvider) {
    return new PresenterRoomPopularity(mViewProvider.get());
  }
}
