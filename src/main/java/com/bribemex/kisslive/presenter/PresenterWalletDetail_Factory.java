/*
 * Produces PresenterWalletDetail instances through a view provider: each get() call runs
 * provideInstance, which pulls one view and constructs a fresh presenter, so paging state is never
 * shared between calls. create wraps the provider, and newPresenterWalletDetail builds from a
 * given view.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewWalletDetail;

import javax.inject.Provider;

public final class PresenterWalletDetail_Factory implements Provider<PresenterWalletDetail> {
  private final Provider<ViewWalletDetail> viewProvider;

  public PresenterWalletDetail_Factory(Provider<ViewWalletDetail> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterWalletDetail get() {
    return provideInstance(viewProvider);
  }

  public static PresenterWalletDetail_Factory create(Provider<ViewWalletDetail> viewProvider) {
    return new PresenterWalletDetail_Factory(viewProvider);
  }

  public static PresenterWalletDetail newPresenterWalletDetail(ViewWalletDetail view) {
    return new PresenterWalletDetail(view);
  }

  public static PresenterWalletDetail provideInstance(Provider<ViewWalletDetail> viewProvider) {
    return new PresenterWalletDetail(viewProvider.get());
  }
}
