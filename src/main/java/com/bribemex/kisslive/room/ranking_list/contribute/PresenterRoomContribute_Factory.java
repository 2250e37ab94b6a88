/*
 * A provider that builds a new PresenterRoomContribute on each get call, passing it the view taken
 * from the wrapped view provider. The static helpers do the same construction from either a ready
 * view or a provider, and create wraps the constructor.
 */
package com.bribemex.kisslive.room.ranking_list.contribute;

import com.bribemex.kisslive.presenter.view.ViewRoomContribute;

import javax.inject.Provider;

public final class PresenterRoomContribute_Factory implements Provider<PresenterRoomContribute> {
  private final Provider<ViewRoomContribute> mViewProvider;

  public PresenterRoomContribute_Factory(Provider<ViewRoomContribute> mViewProvider) {
    this.mViewProvider = mViewProvider;
  }

  @Override
  public PresenterRoomContribute get() {
    return provideInstance(mViewProvider);
  }

  public static PresenterRoomContribute_Factory create(Provider<ViewRoomContribute> mViewProvider) {
    return new PresenterRoomContribute_Factory(mViewProvider);
  }

  public static PresenterRoomContribute newPresenterRoomContribute(ViewRoomContribute mView) {
    return new PresenterRoomContribute(mView);
  }

  /**
   * Each call creates a fresh presenter and queries the view provider again, so nothing is cached.
   */
  public static PresenterRoomContribute provideInstance(Provider<ViewRoomContribute> mViewProvider) {
    return new PresenterRoomContribute(mViewProvider.get());
  }
}
