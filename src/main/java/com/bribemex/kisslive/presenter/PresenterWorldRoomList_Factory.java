/*
 * Builds PresenterWorldRoomList instances for javax.inject: get() takes a ViewWorldRoomList from
 * the stored provider and passes it to the presenter constructor, while the static helpers build
 * the factory or build a presenter from a view already in hand.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewWorldRoomList;

import javax.inject.Provider;

public final class PresenterWorldRoomList_Factory implements Provider<PresenterWorldRoomList> {
  private final Provider<ViewWorldRoomList> viewProvider;

  public PresenterWorldRoomList_Factory(Provider<ViewWorldRoomList> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterWorldRoomList get() {
    // Each call asks viewProvider for a view again and constructs a new presenter, so presenters
    // are not cached here.
    return provideInstance(viewProvider);
  }

  public static PresenterWorldRoomList_Factory create(Provider<ViewWorldRoomList> viewProvider) {
    return new PresenterWorldRoomList_Factory(viewProvider);
  }

  public static PresenterWorldRoomList newPresenterWorldRoomList(ViewWorldRoomList view) {
    return new PresenterWorldRoomList(view);
  }

  public static PresenterWorldRoomList provideInstance(Provider<ViewWorldRoomList> viewProvider) {
    return new PresenterWorldRoomList(viewProvider.get());
  }
}
