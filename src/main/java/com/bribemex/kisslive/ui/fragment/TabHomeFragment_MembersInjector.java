/*
 * Injects TabHomeFragment with the child fragment injector inherited from DaggerBaseFragment and a
 * PresenterTabHome presenter, both read from providers kept since construction.
 */
package com.bribemex.kisslive.ui.fragment;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterTabHome;
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class TabHomeFragment_MembersInjector implements MembersInjector<TabHomeFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PresenterTabHome> presenterProvider;

  public TabHomeFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterTabHome> presenterProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<TabHomeFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterTabHome> presenterProvider) {
    return new TabHomeFragment_MembersInjector(childFragmentInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(TabHomeFragment instance) {
    // Delegates the inherited field to DaggerBaseFragment_MembersInjector, then sets the
    // presenter. Each provider is asked once per injectMembers call, and scoping decides whether
    // the same instance comes back.
    DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * A bare field write, so presenter must be reachable from this package; nothing is validated.
   */
  public static void injectPresenter(TabHomeFragment instance, PresenterTabHome presenter) {
    instance.presenter = presenter;
  }
}
