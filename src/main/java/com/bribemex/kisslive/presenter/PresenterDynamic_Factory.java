/*
 * Provider for PresenterDynamic. Each get call builds a new presenter from the view the stored
 * provider returns at that moment. The static helpers do the same from a view or a provider.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewDynamic;

import javax.inject.Provider;

public final class PresenterDynamic_Factory implements Provider<PresenterDynamic> {
  private final Provider<ViewDynamic> viewProvider;

  public PresenterDynamic_Factory(Provider<ViewDynamic> viewProvider) {
    this.viewProvider = viewProvider;
  }

  /**
   * No caching: every call yields a new presenter and a new viewProvider.get() lookup.
   */
  @Override
  public PresenterDynamic get() {
    return provideInstance(viewProvider);
  }

  public static PresenterDynamic_Factory create(Provider<ViewDynamic> viewProvider) {
    return new PresenterDynamic_Factory(viewProvider);
  }

  public static PresenterDynamic newPresenterDynamic(ViewDynamic view) {
    return new PresenterDynamic(view);
  }

  public static PresenterDynamic provideInstance(Provider<ViewDynamic> viewProvider) {
    return new PresenterDynamic(viewProvider.get());
  }
}
