/*
 * Supplies PresenterLudoRanking objects to injection code. The factory keeps only the view
 * provider. get runs provideInstance, which calls viewProvider.get() each time and constructs a
 * new presenter, so two calls give two separate presenters. create and newPresenterLudoRanking
 * offer the same construction without an existing factory.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewLudoRanking;

import javax.inject.Provider;

public final class PresenterLudoRanking_Factory implements Provider<PresenterLudoRanking> {
  private final Provider<ViewLudoRanking> viewProvider;

  public PresenterLudoRanking_Factory(Provider<ViewLudoRanking> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterLudoRanking get() {
    return provideInstance(viewProvider);
  }

  public static PresenterLudoRanking_Factory create(Provider<ViewLudoRanking> viewProvider) {
    return new PresenterLudoRanking_Factory(viewProvider);
  }

  /** Proxies {@link PresenterLudoRanking#PresenterLudoRanking(ViewLudoRanking)}. */
  public static PresenterLudoRanking newPresenterLudoRanking(ViewLudoRanking view) {
    return new PresenterLudoRanking(view);
  }

  public static PresenterLudoRanking provideInstance(Provider<ViewLudoRanking> viewProvider) {
    return new PresenterLudoRanking(viewProvider.get());
  }
}
