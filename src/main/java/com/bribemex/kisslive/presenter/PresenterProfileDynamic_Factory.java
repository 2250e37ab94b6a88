/*
 * Supplies PresenterProfileDynamic instances to dependency injection. get calls provideInstance,
 * which takes the current view from viewProvider and builds a new presenter around it, and nothing
 * is kept between calls. create wraps a provider in a new factory, and newPresenterProfileDynamic
 * builds a presenter from an existing view.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewProfileDynamic;

import javax.inject.Provider;

public final class PresenterProfileDynamic_Factory
    implements Provider<PresenterProfileDynamic> {
  private final Provider<ViewProfileDynamic> viewProvider;

  public PresenterProfileDynamic_Factory(Provider<ViewProfileDynamic> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterProfileDynamic get() {
    return provideInstance(viewProvider);
  }

  public static PresenterProfileDynamic_Factory create(
      Provider<ViewProfileDynamic> viewProvider) {
    return new PresenterProfileDynamic_Factory(viewProvider);
  }

  /** Proxies {@link PresenterProfileDynamic#PresenterProfileDynamic(ViewProfileDynamic)}. */
  public static PresenterProfileDynamic newPresenterProfileDynamic(ViewProfileDynamic view) {
    return new PresenterProfileDynamic(view);
  }

  public static PresenterProfileDynamic provideInstance(
      Provider<ViewProfileDynamic> viewProvider) {
    // Makes one viewProvider.get() call for each presenter built.
    return new PresenterProfileDynamic(viewProvider.get());
  }
}
