/*
 * Provider for PresenterForgetPassword. It resolves the view through the stored provider only when
 * a presenter is requested, then passes it to the presenter constructor. The static create,
 * newPresenterForgetPassword and provideInstance helpers offer the same construction without an
 * instance.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewForgetPassword;

import javax.inject.Provider;

public final class PresenterForgetPassword_Factory implements Provider<PresenterForgetPassword> {
  private final Provider<ViewForgetPassword> mViewProvider;

  public PresenterForgetPassword_Factory(Provider<ViewForgetPassword> mViewProvider) {
    this.mViewProvider = mViewProvider;
  }

  /**
   * Delegates to provideInstance, so each call creates a new presenter and looks up the view
   * again.
   */
  @Override
  public PresenterForgetPassword get() {
    return provideInstance(mViewProvider);
  }

  public static PresenterForgetPassword_Factory create(
      Provider<ViewForgetPassword> mViewProvider) {
    return new PresenterForgetPassword_Factory(mViewProvider);
  }

  public static PresenterForgetPassword newPresenterForgetPassword(ViewForgetPassword mView) {
    return new PresenterForgetPassword(mView);
  }

  public static PresenterForgetPassword provideInstance(
      Provider<ViewForgetPassword> mViewProvider) {
    return new PresenterForgetPassword(mViewProvider.get());
  }
}
