/*
 * Builds PresenterHomeSearch instances on demand for injection. get delegates to provideInstance,
 * which asks mViewProvider for a view at that moment and passes it to a new presenter, so each
 * call yields a separate object. newPresenterHomeSearch builds one from a view directly, and
 * create wraps a provider in a factory.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewHomeSearch;

import javax.inject.Provider;

public final class PresenterHomeSearch_Factory implements Provider<PresenterHomeSearch> {
  private final Provider<ViewHomeSearch> mViewProvider;

  public PresenterHomeSearch_Factory(Provider<ViewHomeSearch> mViewProvider) {
    this.mViewProvider = mViewProvider;
  }

  @Override
  public PresenterHomeSearch get() {
    return provideInstance(mViewProvider);
  }

  public static PresenterHomeSearch_Factory create(Provider<ViewHomeSearch> mViewProvider) {
    return new PresenterHomeSearch_Factory(mViewProvider);
  }

  /** Proxies {@link PresenterHomeSearch#PresenterHomeSearch(ViewHomeSearch)}. */
  public static PresenterHomeSearch newPresenterHomeSearch(ViewHomeSearch view) {
    return new PresenterHomeSearch(view);
  }

  public static PresenterHomeSearch provideInstance(Provider<ViewHomeSearch> mViewProvider) {
    return new PresenterHomeSearch(mViewProvider.get());
  }
}
