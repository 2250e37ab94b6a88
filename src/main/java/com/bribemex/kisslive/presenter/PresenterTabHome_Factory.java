/*
 * Hands out PresenterTabHome instances for injection: each get() goes through provideInstance,
 * which fetches a view from the held provider and builds a new presenter from it, so no instance
 * is reused. create builds the factory, and newPresenterTabHome takes the view directly.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewTabHome;

import javax.inject.Provider;

public final class PresenterTabHome_Factory implements Provider<PresenterTabHome> {
  private final Provider<ViewTabHome> mViewProvider;

  public PresenterTabHome_Factory(Provider<ViewTabHome> mViewProvider) {
    this.mViewProvider = mViewProvider;
  }

  @Override
  public PresenterTabHome get() {
    return provideInstance(mViewProvider);
  }

  public static PresenterTabHome_Factory create(Provider<ViewTabHome> mViewProvider) {
    return new PresenterTabHome_Factory(mViewProvider);
  }

  public static PresenterTabHome newPresenterTabHome(ViewTabHome mView) {
    return new PresenterTabHome(mView);
  }

  public static PresenterTabHome provideInstance(Provider<ViewTabHome> mViewProvider) {
    return new PresenterTabHome(mViewProvider.get());
  }
}
