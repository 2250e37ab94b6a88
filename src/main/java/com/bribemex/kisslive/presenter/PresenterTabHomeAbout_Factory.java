/*
 * Supplies PresenterTabHomeAbout instances through a view provider: create wraps the provider in
 * this factory, and each get() call goes through provideInstance, which asks the provider for a
 * view and builds a new presenter around it, so nothing is cached. newPresenterTabHomeAbout builds
 * one from a view the caller already has.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewHomeAbout;

import javax.inject.Provider;

public final class PresenterTabHomeAbout_Factory implements Provider<PresenterTabHomeAbout> {
  private final Provider<ViewHomeAbout> viewProvider;

  public PresenterTabHomeAbout_Factory(Provider<ViewHomeAbout> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterTabHomeAbout get() {
    return provideInstance(viewProvider);
  }

  public static PresenterTabHomeAbout_Factory create(Provider<ViewHomeAbout> viewProvider) {
    return new PresenterTabHomeAbout_Factory(viewProvider);
  }

  public static PresenterTabHomeAbout newPresenterTabHomeAbout(ViewHomeAbout view) {
    return new PresenterTabHomeAbout(view);
  }

  public static PresenterTabHomeAbout provideInstance(Provider<ViewHomeAbout> viewProvider) {
    return new PresenterTabHomeAbout(viewProvider.get());
  }
}
