/*
 * Acts as the injection Provider for PresenterSVIPRanking. Every get() call takes a new
 * ViewSVIPRanking from the held provider and wraps it in a new presenter. create builds the
 * factory from a view provider, and newPresenterSVIPRanking constructs a presenter straight from a
 * given view.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewSVIPRanking;

import javax.inject.Provider;

public final class PresenterSVIPRanking_Factory implements Provider<PresenterSVIPRanking> {
  private final Provider<ViewSVIPRanking> viewProvider;

  public PresenterSVIPRanking_Factory(Provider<ViewSVIPRanking> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterSVIPRanking get() {
    return provideInstance(viewProvider);
  }

  public static PresenterSVIPRanking_Factory create(Provider<ViewSVIPRanking> viewProvider) {
    return new PresenterSVIPRanking_Factory(viewProvider);
  }

  public static PresenterSVIPRanking newPresenterSVIPRanking(ViewSVIPRanking view) {
    return new PresenterSVIPRanking(view);
  }

  public static PresenterSVIPRanking provideInstance(Provider<ViewSVIPRanking> viewProvider) {
    return new PresenterSVIPRanking(viewProvider.get());
  }
}
