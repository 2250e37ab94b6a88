/*
 * Builds PresenterProfile instances. Every get call fetches a view from mViewProvider and
 * constructs a new presenter with it, so calls never share an object. create makes a factory
 * around a view provider, and newPresenterProfile constructs a presenter from a given view.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewProfile;

import javax.inject.Provider;

public final class PresenterProfile_Factory implements Provider<PresenterProfile> {
  private final Provider<ViewProfile> mViewProvider;

  public PresenterProfile_Factory(Provider<ViewProfile> mViewProvider) {
    this.mViewProvider = mViewProvider;
  }

  @Override
  public PresenterProfile get() {
    return provideInstance(mViewProvider);
  }

  public static PresenterProfile_Factory create(Provider<ViewProfile> mViewProvider) {
    return new PresenterProfile_Factory(mViewProvider);
  }

  /** Proxies {@link PresenterProfile#PresenterProfile(ViewProfile)}. */
  public static PresenterProfile newPresenterProfile(ViewProfile view) {
    return new PresenterProfile(view);
  }

  public static PresenterProfile provideInstance(Provider<ViewProfile> mViewProvider) {
    return new PresenterProfile(mViewProvider.get());
  }
}
