/*
 * Supplies PresenterParkingLot instances for injection. get calls provideInstance, which takes a
 * view from viewProvider right then and builds a new presenter around it, so each call yields its
 * own object. create wraps a provider in a factory, and newPresenterParkingLot builds a presenter
 * from a view directly.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.presenter.view.ViewParkingLot;

import javax.inject.Provider;

public final class PresenterParkingLot_Factory implements Provider<PresenterParkingLot> {
  private final Provider<ViewParkingLot> viewProvider;

  public PresenterParkingLot_Factory(Provider<ViewParkingLot> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public PresenterParkingLot get() {
    return provideInstance(viewProvider);
  }

  public static PresenterParkingLot_Factory create(Provider<ViewParkingLot> viewProvider) {
    return new PresenterParkingLot_Factory(viewProvider);
  }

  /** Proxies {@link PresenterParkingLot#PresenterParkingLot(ViewParkingLot)}. */
  public static PresenterParkingLot newPresenterParkingLot(ViewParkingLot view) {
    return new PresenterParkingLot(view);
  }

  public static PresenterParkingLot provideInstance(Provider<ViewParkingLot> viewProvider) {
    return new PresenterParkingLot(viewProvider.get());
  }
}
