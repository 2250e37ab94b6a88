/*
 * Assigns ShieldListFragment its dependencies from Dagger providers: the child fragment injector
 * that DaggerBaseFragment declares and a PresenterShieldList presenter. The providers are captured
 * once, and their values are read only when injectMembers runs.
 */
package com.bribemex.kisslive.ui.fragment;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterShieldList;
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class ShieldListFragment_MembersInjector implements MembersInjector<ShieldListFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PresenterShieldList> presenterProvider;

  public ShieldListFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterShieldList> presenterProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ShieldListFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterShieldList> presenterProvider) {
    return new ShieldListFragment_MembersInjector(childFragmentInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(ShieldListFragment instance) {
    // The base class field is set first through the shared base injector, then the presenter,
    // following the class hierarchy from top to bottom.
    DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Usable on its own, for example to set a presenter without a provider. It writes the field
   * directly and adds no checks.
   */
  public static void injectPresenter(ShieldListFragment instance,
      PresenterShieldList presenter) {
    instance.presenter = presenter;
  }
}
