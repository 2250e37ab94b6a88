/*
 * Provides PresenterGoldDetail objects to dependency injection. Each get call pulls a view from
 * the stored provider and constructs a fresh presenter with it, so repeated calls never return the
 * same instance. create wraps a view provider in a new factory, and newPresenterGoldDetail skips
 * the provider and builds a presenter from a given view.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewGoldDetail;

import javax.inject.Provider;

public final class PresenterGoldDetail_Factory implements Provider<PresenterGoldDetail> {
  private final Provider<ViewGoldDetail> viewProvider;

  public PresenterGoldDetail_Factory(Provider<ViewGoldDetail> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterGoldDetail get() {
    return provideInstance(viewProvider);
  }

  public static PresenterGoldDetail_Factory create(Provider<ViewGoldDetail> viewProvider) {
    return new PresenterGoldDetail_Factory(viewProvider);
  }

  /** Proxies {@link PresenterGoldDetail#PresenterGoldDetail(ViewGoldDetail)}. */
  public static PresenterGoldDetail newPresenterGoldDetail(ViewGoldDetail view) {
    return new PresenterGoldDetail(view);
  }

  public static PresenterGoldDetail provideInstance(Provider<ViewGoldDetail> viewProvider) {
    return new PresenterGoldDetail(viewProvider.get());
  }
}
