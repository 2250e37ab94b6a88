/*
 * Produces PresenterTabHomeWhole instances for injection: each get() call goes through
 * provideInstance, which pulls a view from the stored provider and constructs a fresh presenter,
 * so every call yields a new object. create builds the factory, and newPresenterTabHomeWhole skips
 * the provider entirely.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewHomeWhole;

import javax.inject.Provider;

public final class PresenterTabHomeWhole_Factory implements Provider<PresenterTabHomeWhole> {
  private final Provider<ViewHomeWhole> viewProvider;

  public PresenterTabHomeWhole_Factory(Provider<ViewHomeWhole> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterTabHomeWhole get() {
    return provideInstance(viewProvider);
  }

  public static PresenterTabHomeWhole_Factory create(Provider<ViewHomeWhole> viewProvider) {
    return new PresenterTabHomeWhole_Factory(viewProvider);
  }

  public static PresenterTabHomeWhole newPresenterTabHomeWhole(ViewHomeWhole view) {
    return new PresenterTabHomeWhole(view);
  }

  public static PresenterTabHomeWhole provideInstance(Provider<ViewHomeWhole> viewProvider) {
    return new PresenterTabHomeWhole(viewProvider.get());
  }
}
