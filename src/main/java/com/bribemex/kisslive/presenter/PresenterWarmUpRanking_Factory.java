/*
 * Creates PresenterWarmUpRanking instances for injection: get() delegates to provideInstance,
 * which obtains a view from the stored provider and passes it to a new presenter, so every call
 * returns a distinct object. create builds the factory, and newPresenterWarmUpRanking takes a
 * ready view.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewWarmUpRanking;

import javax.inject.Provider;

public final class PresenterWarmUpRanking_Factory implements Provider<PresenterWarmUpRanking> {
  private final Provider<ViewWarmUpRanking> viewProvider;

  public PresenterWarmUpRanking_Factory(Provider<ViewWarmUpRanking> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterWarmUpRanking get() {
    return provideInstance(viewProvider);
  }

  public static PresenterWarmUpRanking_Factory create(Provider<ViewWarmUpRanking> viewProvider) {
    return new PresenterWarmUpRanking_Factory(viewProvider);
  }

  public static PresenterWarmUpRanking newPresenterWarmUpRanking(ViewWarmUpRanking view) {
    return new PresenterWarmUpRanking(view);
  }

  public static PresenterWarmUpRanking provideInstance(Provider<ViewWarmUpRanking> viewProvider) {
    return new PresenterWarmUpRanking(viewProvider.get());
  }
}
