/*
 * Creates a new PresenterLogin for every get call by fetching a view from viewProvider and passing
 * it to the constructor; nothing is cached between calls. create makes a factory from a view
 * provider, and newPresenterLogin constructs a presenter from an existing view.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewLogin;

import javax.inject.Provider;

public final class PresenterLogin_Factory implements Provider<PresenterLogin> {
  private final Provider<ViewLogin> viewProvider;

  public PresenterLogin_Factory(Provider<ViewLogin> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterLogin get() {
    return provideInstance(viewProvider);
  }

  public static PresenterLogin_Factory create(Provider<ViewLogin> viewProvider) {
    return new PresenterLogin_Factory(viewProvider);
  }

  /** Proxies {@link PresenterLogin#PresenterLogin(ViewLogin)}. */
  public static PresenterLogin newPresenterLogin(ViewLogin view) {
    return new PresenterLogin(view);
  }

  public static PresenterLogin provideInstance(Provider<ViewLogin> viewProvider) {
    return new PresenterLogin(viewProvider.get());
  }
}
