/*
 * Supplies a DynamicListFragment's dependencies from two providers held in final fields.
 * Construction or create() only stores the providers. injectMembers resolves both of them, passes
 * the child fragment injector to the base fragment's injector, and then assigns the presenter to
 * the fragment. Both steps run in that order on every call.
 */
package com.bribemex.kisslive.ui.fragment;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterDynamicList;
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class DynamicListFragment_MembersInjector implements MembersInjector<DynamicListFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PresenterDynamicList> presenterProvider;

  public DynamicListFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterDynamicList> presenterProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(DynamicListFragment instance) {
    // The base class member is filled first, then this fragment's own presenter.
    DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static MembersInjector<DynamicListFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterDynamicList> presenterProvider) {
    return new DynamicListFragment_MembersInjector(childFragmentInjectorProvider, presenterProvider);
  }

  public static void injectPresenter(DynamicListFragment instance,
      PresenterDynamicList presenter) {
    // Assigned directly, so the presenter field must be accessible within this package.
    instance.presenter = presenter;
  }
}
