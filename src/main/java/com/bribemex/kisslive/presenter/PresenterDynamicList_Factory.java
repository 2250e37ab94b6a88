/*
 * Provider for PresenterDynamicList. get resolves a view from the stored view provider and passes
 * it to a new presenter. create wraps a provider, and the two static helpers build a presenter
 * directly from a view or provider.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewDynamicList;

import javax.inject.Provider;

public final class PresenterDynamicList_Factory implements Provider<PresenterDynamicList> {
  private final Provider<ViewDynamicList> viewProvider;

  public PresenterDynamicList_Factory(Provider<ViewDynamicList> viewProvider) {
    this.viewProvider = viewProvider;
  }

  /**
   * Builds a new presenter each time. Scoping or reuse, if any, must come from whoever holds this
   * factory.
   */
  @Override
  public PresenterDynamicList get() {
    return provideInstance(viewProvider);
  }

  public static PresenterDynamicList_Factory create(Provider<ViewDynamicList> viewProvider) {
    return new PresenterDynamicList_Factory(viewProvider);
  }

  public static PresenterDynamicList newPresenterDynamicList(ViewDynamicList view) {
    return new PresenterDynamicList(view);
  }

  public static PresenterDynamicList provideInstance(Provider<ViewDynamicList> viewProvider) {
    return new PresenterDynamicList(viewProvider.get());
  }
}
