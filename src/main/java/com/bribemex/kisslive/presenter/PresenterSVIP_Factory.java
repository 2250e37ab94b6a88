/*
 * Produces PresenterSVIP objects on demand. get() resolves a ViewSVIP from the stored provider and
 * builds a new presenter each time it is called. create wraps a provider, and newPresenterSVIP
 * takes a view directly.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewSVIP;

import javax.inject.Provider;

public final class PresenterSVIP_Factory implements Provider<PresenterSVIP> {
  private final Provider<ViewSVIP> viewProvider;

  public PresenterSVIP_Factory(Provider<ViewSVIP> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterSVIP get() {
    return provideInstance(viewProvider);
  }

  public static PresenterSVIP_Factory create(Provider<ViewSVIP> viewProvider) {
    return new PresenterSVIP_Factory(viewProvider);
  }

  public static PresenterSVIP newPresenterSVIP(ViewSVIP view) {
    return new PresenterSVIP(view);
  }

  public static PresenterSVIP provideInstance(Provider<ViewSVIP> viewProvider) {
    return new PresenterSVIP(viewProvider.get());
  }
}
