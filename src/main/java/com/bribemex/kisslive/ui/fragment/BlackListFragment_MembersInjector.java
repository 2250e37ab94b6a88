/*
 * Injects a BlackListFragment by reading two stored providers. Nothing is resolved when the
 * injector is built. On each injectMembers call, the child fragment injector is fetched and handed
 * to the base fragment's injector, and then a presenter is fetched and written straight into the
 * fragment's field.
 */
package com.bribemex.kisslive.ui.fragment;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterBlackList;
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class BlackListFragment_MembersInjector implements MembersInjector<BlackListFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PresenterBlackList> presenterProvider;

  public BlackListFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterBlackList> presenterProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(BlackListFragment instance) {
    // get() is called here on every injection, not cached, so each call resolves the providers
    // afresh.
    DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static MembersInjector<BlackListFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterBlackList> presenterProvider) {
    return new BlackListFragment_MembersInjector(childFragmentInjectorProvider, presenterProvider);
  }

  public static void injectPresenter(BlackListFragment instance,
      PresenterBlackList presenter) {
    // Plain field write; the field cannot be private, since this class assigns it.
    instance.presenter = presenter;
  }
}
