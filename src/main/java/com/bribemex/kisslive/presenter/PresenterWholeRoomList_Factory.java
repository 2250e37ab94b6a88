/*
 * Supplies PresenterWholeRoomList instances from a view provider: every get() goes through
 * provideInstance, which reads a view from the provider and constructs a new presenter with it,
 * caching nothing. create returns a factory around the provider, and newPresenterWholeRoomList
 * builds from an explicit view.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewWholeRoomList;

import javax.inject.Provider;

public final class PresenterWholeRoomList_Factory implements Provider<PresenterWholeRoomList> {
  private final Provider<ViewWholeRoomList> viewProvider;

  public PresenterWholeRoomList_Factory(Provider<ViewWholeRoomList> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterWholeRoomList get() {
    return provideInstance(viewProvider);
  }

  public static PresenterWholeRoomList_Factory create(Provider<ViewWholeRoomList> viewProvider) {
    return new PresenterWholeRoomList_Factory(viewProvider);
  }

  public static PresenterWholeRoomList newPresenterWholeRoomList(ViewWholeRoomList view) {
    return new PresenterWholeRoomList(view);
  }

  public static PresenterWholeRoomList provideInstance(Provider<ViewWholeRoomList> viewProvider) {
    return new PresenterWholeRoomList(viewProvider.get());
  }
}
