/*
 * Produces PresenterPhoneRegisterNew objects for injection. Only mViewProvider is held. get
 * delegates to provideInstance, which requests a view from it and constructs a fresh presenter, so
 * each call creates a new instance. create builds a factory from a view provider, and
 * newPresenterPhoneRegisterNew constructs a presenter directly from a view.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewPhoneRegisterNew;

import javax.inject.Provider;

public final class PresenterPhoneRegisterNew_Factory
    implements Provider<PresenterPhoneRegisterNew> {
  private final Provider<ViewPhoneRegisterNew> mViewProvider;

  public PresenterPhoneRegisterNew_Factory(Provider<ViewPhoneRegisterNew> mViewProvider) {
    this.mViewProvider = mViewProvider;
  }

  @Override
  public PresenterPhoneRegisterNew get() {
    return provideInstance(mViewProvider);
  }

  public static PresenterPhoneRegisterNew_Factory create(
      Provider<ViewPhoneRegisterNew> mViewProvider) {
    return new PresenterPhoneRegisterNew_Factory(mViewProvider);
  }

  /** Proxies {@link PresenterPhoneRegisterNew#PresenterPhoneRegisterNew(ViewPhoneRegisterNew)}. */
  public static PresenterPhoneRegisterNew newPresenterPhoneRegisterNew(
      ViewPhoneRegisterNew view) {
    return new PresenterPhoneRegisterNew(view);
  }

  public static PresenterPhoneRegisterNew provideInstance(
      Provider<ViewPhoneRegisterNew> mViewProvider) {
    // The view is fetched on each call, not once when the factory is created.
    return new PresenterPhoneRegisterNew(mViewProvider.get());
  }
}
