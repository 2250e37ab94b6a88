/*
 * Builds PresenterSVIPDetails objects for injection. get() pulls a fresh ViewSVIPDetails from the
 * wrapped provider on each call and returns a new presenter for it. create wraps a view provider
 * in this factory, and newPresenterSVIPDetails skips the provider when the view is already known.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewSVIPDetails;

import javax.inject.Provider;

public final class PresenterSVIPDetails_Factory implements Provider<PresenterSVIPDetails> {
  private final Provider<ViewSVIPDetails> viewProvider;

  public PresenterSVIPDetails_Factory(Provider<ViewSVIPDetails> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterSVIPDetails get() {
    return provideInstance(viewProvider);
  }

  public static PresenterSVIPDetails_Factory create(Provider<ViewSVIPDetails> viewProvider) {
    return new PresenterSVIPDetails_Factory(viewProvider);
  }

  public static PresenterSVIPDetails newPresenterSVIPDetails(ViewSVIPDetails view) {
    return new PresenterSVIPDetails(view);
  }

  public static PresenterSVIPDetails provideInstance(Provider<ViewSVIPDetails> viewProvider) {
    return new PresenterSVIPDetails(viewProvider.get());
  }
}
