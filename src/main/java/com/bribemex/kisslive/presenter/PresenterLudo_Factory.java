/*
 * Produces PresenterLudo instances, each built from an ILudo obtained from viewProvider at the
 * time get is called, and no instance is reused. create returns a factory wrapping a given
 * provider, and newPresenterLudo builds a presenter from an ILudo already in hand.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.ui.view.ILudo;

import javax.inject.Provider;

public final class PresenterLudo_Factory implements Provider<PresenterLudo> {
  private final Provider<ILudo> viewProvider;

  public PresenterLudo_Factory(Provider<ILudo> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterLudo get() {
    return provideInstance(viewProvider);
  }

  public static PresenterLudo_Factory create(Provider<ILudo> viewProvider) {
    return new PresenterLudo_Factory(viewProvider);
  }

  /** Proxies {@link PresenterLudo#PresenterLudo(ILudo)}. */
  public static PresenterLudo newPresenterLudo(ILudo view) {
    return new PresenterLudo(view);
  }

  public static PresenterLudo provideInstance(Provider<ILudo> viewProvider) {
    return new PresenterLudo(viewProvider.get());
  }
}
