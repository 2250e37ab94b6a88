/*
 * Builds PresenterTabNearby instances from a view provider: every get() call passes through
 * provideInstance, which takes a view from the provider and returns a newly constructed presenter,
 * never a cached one. create makes the factory, and newPresenterTabNearby accepts a ready view.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewTabNearby;

import javax.inject.Provider;

public final class PresenterTabNearby_Factory implements Provider<PresenterTabNearby> {
  private final Provider<ViewTabNearby> viewProvider;

  public PresenterTabNearby_Factory(Provider<ViewTabNearby> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterTabNearby get() {
    return provideInstance(viewProvider);
  }

  public static PresenterTabNearby_Factory create(Provider<ViewTabNearby> viewProvider) {
    return new PresenterTabNearby_Factory(viewProvider);
  }

  public static PresenterTabNearby newPresenterTabNearby(ViewTabNearby view) {
    return new PresenterTabNearby(view);
  }

  public static PresenterTabNearby provideInstance(Provider<ViewTabNearby> viewProvider) {
    return new PresenterTabNearby(viewProvider.get());
  }
}
