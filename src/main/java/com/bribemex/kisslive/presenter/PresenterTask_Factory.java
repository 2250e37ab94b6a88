/*
 * Supplies PresenterTask instances: get() calls provideInstance, which takes a view from the
 * stored provider and constructs a new presenter each time, so none is cached. create returns the
 * factory, and newPresenterTask builds a presenter from a given view.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewTaskCenter;

import javax.inject.Provider;

public final class PresenterTask_Factory implements Provider<PresenterTask> {
  private final Provider<ViewTaskCenter> viewProvider;

  public PresenterTask_Factory(Provider<ViewTaskCenter> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterTask get() {
    return provideInstance(viewProvider);
  }

  public static PresenterTask_Factory create(Provider<ViewTaskCenter> viewProvider) {
    return new PresenterTask_Factory(viewProvider);
  }

  public static PresenterTask newPresenterTask(ViewTaskCenter view) {
    return new PresenterTask(view);
  }

  public static PresenterTask provideInstance(Provider<ViewTaskCenter> viewProvider) {
    return new PresenterTask(viewProvider.get());
  }
}
