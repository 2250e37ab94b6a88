/*
 * Wires a GoldDetailFragment using two stored providers. Building the injector resolves nothing.
 * Each injectMembers call fetches the child fragment injector and passes it to the base fragment's
 * injector, then fetches a presenter and assigns it to the fragment. The static injectPresenter
 * can also be called by itself to set only the presenter.
 */
package com.bribemex.kisslive.ui.fragment;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterGoldDetail;
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class GoldDetailFragment_MembersInjector implements MembersInjector<GoldDetailFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PresenterGoldDetail> presenterProvider;

  public GoldDetailFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterGoldDetail> presenterProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(GoldDetailFragment instance) {
    // Both providers are queried on each call; nothing is cached in this injector.
    DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static MembersInjector<GoldDetailFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterGoldDetail> presenterProvider) {
    return new GoldDetailFragment_MembersInjector(childFragmentInjectorProvider, presenterProvider);
  }

  public static void injectPresenter(GoldDetailFragment instance,
      PresenterGoldDetail presenter) {
    // Direct assignment from this package requires the presenter field to be non-private.
    instance.presenter = presenter;
  }
}
