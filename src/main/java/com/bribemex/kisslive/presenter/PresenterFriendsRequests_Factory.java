/*
 * Provider for PresenterFriendsRequests. It builds each presenter from a view drawn from the
 * stored provider at request time, not at factory creation. create wraps a provider, and the two
 * static builders construct a presenter directly from a view or a provider.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewFriendsRequests;

import javax.inject.Provider;

public final class PresenterFriendsRequests_Factory implements Provider<PresenterFriendsRequests> {
  private final Provider<ViewFriendsRequests> mViewProvider;

  public PresenterFriendsRequests_Factory(Provider<ViewFriendsRequests> mViewProvider) {
    this.mViewProvider = mViewProvider;
  }

  /**
   * Every call returns a distinct presenter. The view comes from mViewProvider.get() at that
   * moment, so a provider that returns different views gives presenters bound to different views.
   */
  @Override
  public PresenterFriendsRequests get() {
    return provideInstance(mViewProvider);
  }

  public static PresenterFriendsRequests_Factory create(
      Provider<ViewFriendsRequests> mViewProvider) {
    return new PresenterFriendsRequests_Factory(mViewProvider);
  }

  public static PresenterFriendsRequests newPresenterFriendsRequests(ViewFriendsRequests mView) {
    return new PresenterFriendsRequests(mView);
  }

  public static PresenterFriendsRequests provideInstance(
      Provider<ViewFriendsRequests> mViewProvider) {
    return new PresenterFriendsRequests(mViewProvider.get());
  }
}
