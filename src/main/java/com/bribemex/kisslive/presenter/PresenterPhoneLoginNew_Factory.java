/*
 * Provides PresenterPhoneLoginNew instances for dependency injection. The only state is
 * mViewProvider. get runs provideInstance, which asks it for a view on every call and constructs a
 * separate presenter each time. create returns a new factory for a given provider, and
 * newPresenterPhoneLoginNew constructs a presenter straight from a view.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewPhoneLoginNew;

import javax.inject.Provider;

public final class PresenterPhoneLoginNew_Factory implements Provider<PresenterPhoneLoginNew> {
  private final Provider<ViewPhoneLoginNew> mViewProvider;

  public PresenterPhoneLoginNew_Factory(Provider<ViewPhoneLoginNew> mViewProvider) {
    this.mViewProvider = mViewProvider;
  }

  @Override
  public PresenterPhoneLoginNew get() {
    return provideInstance(mViewProvider);
  }

  public static PresenterPhoneLoginNew_Factory create(Provider<ViewPhoneLoginNew> mViewProvider) {
    return new PresenterPhoneLoginNew_Factory(mViewProvider);
  }

  /** Proxies {@link PresenterPhoneLoginNew#PresenterPhoneLoginNew(ViewPhoneLoginNew)}. */
  public static PresenterPhoneLoginNew newPresenterPhoneLoginNew(ViewPhoneLoginNew view) {
    return new PresenterPhoneLoginNew(view);
  }

  public static PresenterPhoneLoginNew provideInstance(Provider<ViewPhoneLoginNew> mViewProvider) {
    return new PresenterPhoneLoginNew(mViewProvider.get());
  }
}
