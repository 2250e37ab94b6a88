/*
 * Creates PresenterSetting objects for injection. Each get() fetches a ViewSetting from
 * argProvider and passes it to a new presenter's constructor. create wraps a provider in the
 * factory, and newPresenterSetting builds a presenter from a view already supplied.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewSetting;

import javax.inject.Provider;

public final class PresenterSetting_Factory implements Provider<PresenterSetting> {
  private final Provider<ViewSetting> argProvider;

  public PresenterSetting_Factory(Provider<ViewSetting> argProvider) {
    this.argProvider = argProvider;
  }

  @Override
  public PresenterSetting get() {
    return provideInstance(argProvider);
  }

  public static PresenterSetting_Factory create(Provider<ViewSetting> argProvider) {
    return new PresenterSetting_Factory(argProvider);
  }

  public static PresenterSetting newPresenterSetting(ViewSetting arg) {
    return new PresenterSetting(arg);
  }

  public static PresenterSetting provideInstance(Provider<ViewSetting> argProvider) {
    return new PresenterSetting(argProvider.get());
  }
}
