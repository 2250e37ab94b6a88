/*
 * Creates PresenterMain objects for injection. get calls provideInstance, which reads one view
 * from mViewProvider and constructs a new presenter with it on every call. create wraps a view
 * provider in a factory, while newPresenterMain constructs a presenter directly from a supplied
 * view.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewMain;

import javax.inject.Provider;

public final class PresenterMain_Factory implements Provider<PresenterMain> {
  private final Provider<ViewMain> mViewProvider;

  public PresenterMain_Factory(Provider<ViewMain> mViewProvider) {
    this.mViewProvider = mViewProvider;
  }

  @Override
  public PresenterMain get() {
    return provideInstance(mViewProvider);
  }

  public static PresenterMain_Factory create(Provider<ViewMain> mViewProvider) {
    return new PresenterMain_Factory(mViewProvider);
  }

  /** Proxies {@link PresenterMain#PresenterMain(ViewMain)}. */
  public static PresenterMain newPresenterMain(ViewMain view) {
    return new PresenterMain(view);
  }

  public static PresenterMain provideInstance(Provider<ViewMain> mViewProvider) {
    return new PresenterMain(mViewProvider.get());
  }
}
