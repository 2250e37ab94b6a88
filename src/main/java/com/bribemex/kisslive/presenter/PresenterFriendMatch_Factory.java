/*
 * Provider for PresenterFriendMatch. It keeps a view provider and builds a presenter around that
 * provider's current view on every get call. The static methods give the same paths from a given
 * view or provider.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewFriendMatch;

import javax.inject.Provider;

public final class PresenterFriendMatch_Factory implements Provider<PresenterFriendMatch> {
  private final Provider<ViewFriendMatch> viewProvider;

  public PresenterFriendMatch_Factory(Provider<ViewFriendMatch> viewProvider) {
    this.viewProvider = viewProvider;
  }

  /**
   * Nothing is reused: callers needing one shared presenter must keep the first result themselves.
   */
  @Override
  public PresenterFriendMatch get() {
    return provideInstance(viewProvider);
  }

  public static PresenterFriendMatch_Factory create(Provider<ViewFriendMatch> viewProvider) {
    return new PresenterFriendMatch_Factory(viewProvider);
  }

  public static PresenterFriendMatch newPresenterFriendMatch(ViewFriendMatch view) {
    return new PresenterFriendMatch(view);
  }

  public static PresenterFriendMatch provideInstance(Provider<ViewFriendMatch> viewProvider) {
    return new PresenterFriendMatch(viewProvider.get());
  }
}
