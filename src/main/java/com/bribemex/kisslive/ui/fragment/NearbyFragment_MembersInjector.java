/*
 * Sets the injected fields of NearbyFragment: the child fragment injector it inherits from
 * DaggerBaseFragment and its PresenterTabNearby presenter. The two providers are held from
 * construction, and injectMembers takes one value from each.
 */
package com.bribemex.kisslive.ui.fragment;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterTabNearby;
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class NearbyFragment_MembersInjector implements MembersInjector<NearbyFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PresenterTabNearby> presenterProvider;

  public NearbyFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterTabNearby> presenterProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<NearbyFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterTabNearby> presenterProvider) {
    return new NearbyFragment_MembersInjector(childFragmentInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(NearbyFragment instance) {
    // The inherited field is set through the base injector first, then the presenter. Each get()
    // asks its provider again, so the Dagger scope of the binding decides whether instances are
    // shared.
    DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(
      NearbyFragment instance, PresenterTabNearby presenter) {
    // This is a plain field write, so presenter must not be private.
    instance.presenter = presenter;
  }
}
