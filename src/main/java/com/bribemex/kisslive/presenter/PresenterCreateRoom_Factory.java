/*
 * Provider for PresenterCreateRoom. It holds one view provider and builds a fresh presenter from
 * that provider's current view whenever get is called. The static methods offer the same
 * construction without a factory instance.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewCreateRoom;

import javax.inject.Provider;

public final class PresenterCreateRoom_Factory implements Provider<PresenterCreateRoom> {
  private final Provider<ViewCreateRoom> viewProvider;

  public PresenterCreateRoom_Factory(Provider<ViewCreateRoom> viewProvider) {
    this.viewProvider = viewProvider;
  }

  /**
   * Forwards to provideInstance, so each call yields a new presenter and a new viewProvider.get()
   * lookup.
   */
  @Override
  public PresenterCreateRoom get() {
    return provideInstance(viewProvider);
  }

  public static PresenterCreateRoom_Factory create(Provider<ViewCreateRoom> viewProvider) {
    return new PresenterCreateRoom_Factory(viewProvider);
  }

  public static PresenterCreateRoom newPresenterCreateRoom(ViewCreateRoom view) {
    return new PresenterCreateRoom(view);
  }

  public static PresenterCreateRoom provideInstance(Provider<ViewCreateRoom> viewProvider) {
    return new PresenterCreateRoom(viewProvider.get());
  }
}
