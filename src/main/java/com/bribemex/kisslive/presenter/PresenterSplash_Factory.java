/*
 * Supplies PresenterSplash instances through javax.inject. get() retrieves a ViewSplash from the
 * held provider on every call and returns a new presenter wrapping it. create builds the factory,
 * and newPresenterSplash constructs a presenter directly from an existing view.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewSplash;

import javax.inject.Provider;

public final class PresenterSplash_Factory implements Provider<PresenterSplash> {
  private final Provider<ViewSplash> viewProvider;

  public PresenterSplash_Factory(Provider<ViewSplash> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterSplash get() {
    return provideInstance(viewProvider);
  }

  public static PresenterSplash_Factory create(Provider<ViewSplash> viewProvider) {
    return new PresenterSplash_Factory(viewProvider);
  }

  public static PresenterSplash newPresenterSplash(ViewSplash view) {
    return new PresenterSplash(view);
  }

  public static PresenterSplash provideInstance(Provider<ViewSplash> viewProvider) {
    return new PresenterSplash(viewProvider.get());
  }
}
