/*
 * Creates PresenterPhoneBind objects on request. Each get call fetches a view from mViewProvider
 * and passes it to a new presenter, with no caching between calls. create makes a factory around a
 * given view provider, and newPresenterPhoneBind constructs a presenter from a view the caller
 * already has.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewPhoneBind;

import javax.inject.Provider;

public final class PresenterPhoneBind_Factory implements Provider<PresenterPhoneBind> {
  private final Provider<ViewPhoneBind> mViewProvider;

  public PresenterPhoneBind_Factory(Provider<ViewPhoneBind> mViewProvider) {
    this.mViewProvider = mViewProvider;
  }

  @Override
  public PresenterPhoneBind get() {
    return provideInstance(mViewProvider);
  }

  public static PresenterPhoneBind_Factory create(Provider<ViewPhoneBind> mViewProvider) {
    return new PresenterPhoneBind_Factory(mViewProvider);
  }

  /** Proxies {@link PresenterPhoneBind#PresenterPhoneBind(ViewPhoneBind)}. */
  public static PresenterPhoneBind newPresenterPhoneBind(ViewPhoneBind view) {
    return new PresenterPhoneBind(view);
  }

  public static PresenterPhoneBind provideInstance(Provider<ViewPhoneBind> mViewProvider) {
    return new PresenterPhoneBind(mViewProvider.get());
  }
}
