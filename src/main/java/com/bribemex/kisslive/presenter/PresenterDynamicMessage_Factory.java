/*
 * Provider for PresenterDynamicMessage. It keeps one view provider and, on each get, constructs a
 * presenter around the view that provider yields. The static create, newPresenterDynamicMessage
 * and provideInstance methods give the same construction paths without holding state.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewDynamicMessage;

import javax.inject.Provider;

public final class PresenterDynamicMessage_Factory implements Provider<PresenterDynamicMessage> {
  private final Provider<ViewDynamicMessage> mViewProvider;

  public PresenterDynamicMessage_Factory(Provider<ViewDynamicMessage> mViewProvider) {
    this.mViewProvider = mViewProvider;
  }

  /**
   * Delegates to provideInstance with the stored provider. Every call creates a new presenter and
   * asks the provider again.
   */
  @Override
  public PresenterDynamicMessage get() {
    return provideInstance(mViewProvider);
  }

  public static PresenterDynamicMessage_Factory create(
      Provider<ViewDynamicMessage> mViewProvider) {
    return new PresenterDynamicMessage_Factory(mViewProvider);
  }

  public static PresenterDynamicMessage newPresenterDynamicMessage(ViewDynamicMessage mView) {
    return new PresenterDynamicMessage(mView);
  }

  public static PresenterDynamicMessage provideInstance(
      Provider<ViewDynamicMessage> mViewProvider) {
    return new PresenterDynamicMessage(mViewProvider.get());
  }
}
