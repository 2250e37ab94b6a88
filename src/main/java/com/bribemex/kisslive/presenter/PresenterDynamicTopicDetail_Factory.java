/*
 * Provider for PresenterDynamicTopicDetail that builds a presenter around a view drawn from a
 * stored view provider. The view is drawn on each request, not when the factory is created.
 * create, newPresenterDynamicTopicDetail and provideInstance are static routes to the same
 * construction.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewDynamicTopicDetail;

import javax.inject.Provider;

public final class PresenterDynamicTopicDetail_Factory implements Provider<PresenterDynamicTopicDetail> {
  private final Provider<ViewDynamicTopicDetail> viewProvider;

  public PresenterDynamicTopicDetail_Factory(Provider<ViewDynamicTopicDetail> viewProvider) {
    this.viewProvider = viewProvider;
  }

  /**
   * No instance is kept. Calling get twice yields two presenters, each bound to the view
   * viewProvider returns at that call.
   */
  @Override
  public PresenterDynamicTopicDetail get() {
    return provideInstance(viewProvider);
  }

  public static PresenterDynamicTopicDetail_Factory create(
      Provider<ViewDynamicTopicDetail> viewProvider) {
    return new PresenterDynamicTopicDetail_Factory(viewProvider);
  }

  public static PresenterDynamicTopicDetail newPresenterDynamicTopicDetail(
      ViewDynamicTopicDetail view) {
    return new PresenterDynamicTopicDetail(view);
  }

  public static PresenterDynamicTopicDetail provideInstance(
      Provider<ViewDynamicTopicDetail> viewProvider) {
    return new PresenterDynamicTopicDetail(viewProvider.get());
  }
}
