/*
 * Provider for PresenterDynamicPublish. It resolves the view through an injected view provider at
 * the moment a presenter is requested, not when the factory is made. The static helpers repeat
 * that construction for callers holding a view or provider directly.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewDynamicPublish;

import javax.inject.Provider;

public final class PresenterDynamicPublish_Factory implements Provider<PresenterDynamicPublish> {
  private final Provider<ViewDynamicPublish> viewProvider;

  public PresenterDynamicPublish_Factory(Provider<ViewDynamicPublish> viewProvider) {
    this.viewProvider = viewProvider;
  }

  /**
   * Each call creates a separate presenter. The view is looked up fresh from viewProvider every
   * time.
   */
  @Override
  public PresenterDynamicPublish get() {
    return provideInstance(viewProvider);
  }

  public static PresenterDynamicPublish_Factory create(
      Provider<ViewDynamicPublish> viewProvider) {
    return new PresenterDynamicPublish_Factory(viewProvider);
  }

  public static PresenterDynamicPublish newPresenterDynamicPublish(ViewDynamicPublish view) {
    return new PresenterDynamicPublish(view);
  }

  public static PresenterDynamicPublish provideInstance(
      Provider<ViewDynamicPublish> viewProvider) {
    return new PresenterDynamicPublish(viewProvider.get());
  }
}
