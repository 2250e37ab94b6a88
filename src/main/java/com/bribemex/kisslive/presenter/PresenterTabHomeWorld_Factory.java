/*
 * Creates PresenterTabHomeWorld objects on demand: get() delegates to provideInstance, which reads
 * one view from the provider and passes it to the presenter constructor, returning a new presenter
 * for each call. create wraps a provider in this factory, and newPresenterTabHomeWorld constructs
 * one from an explicit view.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewHomeWorld;

import javax.inject.Provider;

public final class PresenterTabHomeWorld_Factory implements Provider<PresenterTabHomeWorld> {
  private final Provider<ViewHomeWorld> viewProvider;

  public PresenterTabHomeWorld_Factory(Provider<ViewHomeWorld> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterTabHomeWorld get() {
    return provideInstance(viewProvider);
  }

  public static PresenterTabHomeWorld_Factory create(Provider<ViewHomeWorld> viewProvider) {
    return new PresenterTabHomeWorld_Factory(viewProvider);
  }

  public static PresenterTabHomeWorld newPresenterTabHomeWorld(ViewHomeWorld view) {
    return new PresenterTabHomeWorld(view);
  }

  public static PresenterTabHomeWorld provideInstance(Provider<ViewHomeWorld> viewProvider) {
    return new PresenterTabHomeWorld(viewProvider.get());
  }
}
