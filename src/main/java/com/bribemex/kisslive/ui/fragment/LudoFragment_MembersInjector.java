/*
 * Populates a LudoFragment from a child fragment injector provider and a presenter provider. The
 * providers are only stored at construction. Each injectMembers call resolves both of them, hands
 * the child fragment injector to the base fragment's injector, and assigns the presenter to the
 * fragment, in that order.
 */
package com.bribemex.kisslive.ui.fragment;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterLudo;
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class LudoFragment_MembersInjector implements MembersInjector<LudoFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PresenterLudo> presenterProvider;

  public LudoFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterLudo> presenterProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(LudoFragment instance) {
    // Both get() calls happen on every injection; nothing is kept between calls.
    DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static MembersInjector<LudoFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterLudo> presenterProvider) {
    return new LudoFragment_MembersInjector(childFragmentInjectorProvider, presenterProvider);
  }

  public static void injectPresenter(LudoFragment instance, PresenterLudo presenter) {
    // Assigned directly, so the presenter field must not be private.
    instance.presenter = presenter;
  }
}
