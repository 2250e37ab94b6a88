/*
 * Supplies PresenterRoomInviteFriends instances as a javax.inject Provider. Each get() asks the
 * held view provider for a ViewRoomInviteFriends and builds a new presenter around it, so
 * presenters are never reused. The static create method wraps a view provider, and
 * newPresenterRoomInviteFriends builds a presenter directly from a view already in hand.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewRoomInviteFriends;

import javax.inject.Provider;

public final class PresenterRoomInviteFriends_Factory implements Provider<PresenterRoomInviteFriends> {
  private final Provider<ViewRoomInviteFriends> mViewProvider;

  public PresenterRoomInviteFriends_Factory(Provider<ViewRoomInviteFriends> mViewProvider) {
    this.mViewProvider = mViewProvider;
  }

  @Override
  public PresenterRoomInviteFriends get() {
    return provideInstance(mViewProvider);
  }

  public static PresenterRoomInviteFriends_Factory create(
      Provider<ViewRoomInviteFriends> mViewProvider) {
    return new PresenterRoomInviteFriends_Factory(mViewProvider);
  }

  public static PresenterRoomInviteFriends newPresenterRoomInviteFriends(
      ViewRoomInviteFriends mView) {
    return new PresenterRoomInviteFriends(mView);
  }

  public static PresenterRoomInviteFriends provideInstance(
      Provider<ViewRoomInviteFriends> mViewProvider) {
    return new PresenterRoomInviteFriends(mViewProvider.get());
  }
}
