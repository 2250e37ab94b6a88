/*
 * Hands out PresenterMedalRanking instances to dependency injection. Only the view provider is
 * stored; each get call asks it for a view and constructs a new presenter, so callers never share
 * an instance through this factory. create builds a factory around a provider, and
 * newPresenterMedalRanking constructs a presenter from a given view without any provider.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewMedalRanking;

import javax.inject.Provider;

public final class PresenterMedalRanking_Factory implements Provider<PresenterMedalRanking> {
  private final Provider<ViewMedalRanking> viewProvider;

  public PresenterMedalRanking_Factory(Provider<ViewMedalRanking> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterMedalRanking get() {
    return provideInstance(viewProvider);
  }

  public static PresenterMedalRanking_Factory create(Provider<ViewMedalRanking> viewProvider) {
    return new PresenterMedalRanking_Factory(viewProvider);
  }

  /** Proxies {@link PresenterMedalRanking#PresenterMedalRanking(ViewMedalRanking)}. */
  public static PresenterMedalRanking newPresenterMedalRanking(ViewMedalRanking view) {
    return new PresenterMedalRanking(view);
  }

  public static PresenterMedalRanking provideInstance(Provider<ViewMedalRanking> viewProvider) {
    return new PresenterMedalRanking(viewProvider.get());
  }
}
