/*
 * Serves as a javax.inject Provider for PresenterShieldList. get() asks the stored view provider
 * for a ViewShieldList each time and constructs a new presenter around it. create makes the
 * factory from a view provider, and newPresenterShieldList builds a presenter from a known view.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewShieldList;

import javax.inject.Provider;

public final class PresenterShieldList_Factory implements Provider<PresenterShieldList> {
  private final Provider<ViewShieldList> viewProvider;

  public PresenterShieldList_Factory(Provider<ViewShieldList> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterShieldList get() {
    return provideInstance(viewProvider);
  }

  public static PresenterShieldList_Factory create(Provider<ViewShieldList> viewProvider) {
    return new PresenterShieldList_Factory(viewProvider);
  }

  public static PresenterShieldList newPresenterShieldList(ViewShieldList view) {
    return new PresenterShieldList(view);
  }

  public static PresenterShieldList provideInstance(Provider<ViewShieldList> viewProvider) {
    return new PresenterShieldList(viewProvider.get());
  }
}
