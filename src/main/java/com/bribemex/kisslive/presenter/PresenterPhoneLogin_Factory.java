/*
 * Builds a new PresenterPhoneLogin on every get call from the view that mViewProvider returns at
 * that moment, so no presenter is shared through this factory. create wraps a view provider in a
 * factory, and newPresenterPhoneLogin constructs a presenter from a supplied view without using a
 * provider.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewPhoneLogin;

import javax.inject.Provider;

public final class PresenterPhoneLogin_Factory implements Provider<PresenterPhoneLogin> {
  private final Provider<ViewPhoneLogin> mViewProvider;

  public PresenterPhoneLogin_Factory(Provider<ViewPhoneLogin> mViewProvider) {
    this.mViewProvider = mViewProvider;
  }

  @Override
  public PresenterPhoneLogin get() {
    return provideInstance(mViewProvider);
  }

  public static PresenterPhoneLogin_Factory create(Provider<ViewPhoneLogin> mViewProvider) {
    return new PresenterPhoneLogin_Factory(mViewProvider);
  }

  /** Proxies {@link PresenterPhoneLogin#PresenterPhoneLogin(ViewPhoneLogin)}. */
  public static PresenterPhoneLogin newPresenterPhoneLogin(ViewPhoneLogin view) {
    return new PresenterPhoneLogin(view);
  }

  public static PresenterPhoneLogin provideInstance(Provider<ViewPhoneLogin> mViewProvider) {
    return new PresenterPhoneLogin(mViewProvider.get());
  }
}
