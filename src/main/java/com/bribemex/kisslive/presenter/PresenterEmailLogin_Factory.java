/*
 * Provider for PresenterEmailLogin. It stores one view provider and, on each get, constructs a
 * presenter with the view that provider returns. create, newPresenterEmailLogin and
 * provideInstance are static routes to the same construction.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewEmailLogin;

import javax.inject.Provider;

public final class PresenterEmailLogin_Factory implements Provider<PresenterEmailLogin> {
  private final Provider<ViewEmailLogin> mViewProvider;

  public PresenterEmailLogin_Factory(Provider<ViewEmailLogin> mViewProvider) {
    this.mViewProvider = mViewProvider;
  }

  /**
   * Two calls give two separate presenters, so any login state inside one is not shared with the
   * other.
   */
  @Override
  public PresenterEmailLogin get() {
    return provideInstance(mViewProvider);
  }

  public static PresenterEmailLogin_Factory create(Provider<ViewEmailLogin> mViewProvider) {
    return new PresenterEmailLogin_Factory(mViewProvider);
  }

  public static PresenterEmailLogin newPresenterEmailLogin(ViewEmailLogin mView) {
    return new PresenterEmailLogin(mView);
  }

  public static PresenterEmailLogin provideInstance(Provider<ViewEmailLogin> mViewProvider) {
    return new PresenterEmailLogin(mViewProvider.get());
  }
}
