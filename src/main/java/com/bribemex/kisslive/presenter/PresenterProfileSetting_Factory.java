/*
 * Creates PresenterProfileSetting objects for injection code. Each get call goes through
 * provideInstance, which asks mViewProvider for a view right then and constructs a separate
 * presenter, so no instance is reused. create returns a factory holding a given provider, and
 * newPresenterProfileSetting builds a presenter from a view that is already available.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewProfileSetting;

import javax.inject.Provider;

public final class PresenterProfileSetting_Factory
    implements Provider<PresenterProfileSetting> {
  private final Provider<ViewProfileSetting> mViewProvider;

  public PresenterProfileSetting_Factory(Provider<ViewProfileSetting> mViewProvider) {
    this.mViewProvider = mViewProvider;
  }

  @Override
  public PresenterProfileSetting get() {
    return provideInstance(mViewProvider);
  }

  public static PresenterProfileSetting_Factory create(
      Provider<ViewProfileSetting> mViewProvider) {
    return new PresenterProfileSetting_Factory(mViewProvider);
  }

  /** Proxies {@link PresenterProfileSetting#PresenterProfileSetting(ViewProfileSetting)}. */
  public static PresenterProfileSetting newPresenterProfileSetting(ViewProfileSetting view) {
    return new PresenterProfileSetting(view);
  }

  public static PresenterProfileSetting provideInstance(
      Provider<ViewProfileSetting> mViewProvider) {
    // The provider is queried on each call, not when the factory is constructed.
    return new PresenterProfileSetting(mViewProvider.get());
  }
}
