/*
 * Builds a fresh PresenterMedal on each get call by passing the view returned from viewProvider to
 * its constructor. create makes a factory for a given provider, and newPresenterMedal constructs a
 * presenter directly from a view.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewMedal;

import javax.inject.Provider;

public final class PresenterMedal_Factory implements Provider<PresenterMedal> {
  private final Provider<ViewMedal> viewProvider;

  public PresenterMedal_Factory(Provider<ViewMedal> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterMedal get() {
    return provideInstance(viewProvider);
  }

  public static PresenterMedal_Factory create(Provider<ViewMedal> viewProvider) {
    return new PresenterMedal_Factory(viewProvider);
  }

  /** Proxies {@link PresenterMedal#PresenterMedal(ViewMedal)}. */
  public static PresenterMedal newPresenterMedal(ViewMedal view) {
    return new PresenterMedal(view);
  }

  /**
   * Calls viewProvider.get() once for each presenter created, never once per factory.
   */
  public static PresenterMedal provideInstance(Provider<ViewMedal> viewProvider) {
    return new PresenterMedal(viewProvider.get());
  }
}
