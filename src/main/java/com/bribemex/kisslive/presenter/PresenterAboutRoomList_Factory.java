/*
 * javax.inject Provider that builds a PresenterAboutRoomList from a view supplied by another
 * Provider. create wraps a view provider in a factory. The static helpers build a presenter from
 * either a view or a provider.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewAboutRoomList;

import javax.inject.Provider;

public final class PresenterAboutRoomList_Factory implements Provider<PresenterAboutRoomList> {
  private final Provider<ViewAboutRoomList> viewProvider;

  public PresenterAboutRoomList_Factory(Provider<ViewAboutRoomList> viewProvider) {
    this.viewProvider = viewProvider;
  }

  /**
   * Creates a new presenter on every call and asks viewProvider for a view each time. Nothing is
   * cached.
   */
  @Override
  public PresenterAboutRoomList get() {
    return provideInstance(viewProvider);
  }

  public static PresenterAboutRoomList_Factory create(Provider<ViewAboutRoomList> viewProvider) {
    return new PresenterAboutRoomList_Factory(viewProvider);
  }

  public static PresenterAboutRoomList newPresenterAboutRoomList(ViewAboutRoomList view) {
    return new PresenterAboutRoomList(view);
  }

  public static PresenterAboutRoomList provideInstance(Provider<ViewAboutRoomList> viewProvider) {
    return new PresenterAboutRoomList(viewProvider.get());
  }
}
