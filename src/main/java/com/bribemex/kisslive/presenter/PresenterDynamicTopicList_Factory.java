/*
 * Provider for PresenterDynamicTopicList that feeds the @Inject constructor with a view from a
 * stored view provider. The view is resolved whenever a presenter is requested. The static create,
 * newPresenterDynamicTopicList and provideInstance helpers expose the same construction without
 * keeping state.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewDynamicTopicList;

import javax.inject.Provider;

public final class PresenterDynamicTopicList_Factory implements Provider<PresenterDynamicTopicList> {
  private final Provider<ViewDynamicTopicList> viewProvider;

  public PresenterDynamicTopicList_Factory(Provider<ViewDynamicTopicList> viewProvider) {
    this.viewProvider = viewProvider;
  }

  /**
   * Returns a fresh presenter on every call. Because that presenter starts no request until
   * loadData runs, creating it has no network effect.
   */
  @Override
  public PresenterDynamicTopicList get() {
    return provideInstance(viewProvider);
  }

  public static PresenterDynamicTopicList_Factory create(
      Provider<ViewDynamicTopicList> viewProvider) {
    return new PresenterDynamicTopicList_Factory(viewProvider);
  }

  public static PresenterDynamicTopicList newPresenterDynamicTopicList(ViewDynamicTopicList view) {
    return new PresenterDynamicTopicList(view);
  }

  public static PresenterDynamicTopicList provideInstance(Provider<ViewDynamicTopicList> viewProvider) {
    return new PresenterDynamicTopicList(viewProvider.get());
  }
}
