/*
 * Provider for PresenterBlackList. Each get call pulls a view from the wrapped view provider and
 * builds a new presenter. The static helpers do the same from a given view or provider.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewBlackList;

import javax.inject.Provider;

public final class PresenterBlackList_Factory implements Provider<PresenterBlackList> {
  private final Provider<ViewBlackList> viewProvider;

  public PresenterBlackList_Factory(Provider<ViewBlackList> viewProvider) {
    this.viewProvider = viewProvider;
  }

  /**
   * No caching: two calls yield two distinct presenters, each with whatever view viewProvider
   * returns at that moment.
   */
  @Override
  public PresenterBlackList get() {
    return provideInstance(viewProvider);
  }

  public static PresenterBlackList_Factory create(Provider<ViewBlackList> viewProvider) {
    return new PresenterBlackList_Factory(viewProvider);
  }

  public static PresenterBlackList newPresenterBlackList(ViewBlackList view) {
    return new PresenterBlackList(view);
  }

  public static PresenterBlackList provideInstance(Provider<ViewBlackList> viewProvider) {
    return new PresenterBlackList(viewProvider.get());
  }
}
