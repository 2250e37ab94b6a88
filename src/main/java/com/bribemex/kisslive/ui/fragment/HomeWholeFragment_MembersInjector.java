/*
 * Injects a HomeWholeFragment from two providers kept in final fields. No value is resolved until
 * injectMembers runs. That method first resolves the child fragment injector and passes it to the
 * base fragment's injector, then resolves a presenter and assigns it. Calling injectPresenter
 * alone sets only the presenter.
 */
package com.bribemex.kisslive.ui.fragment;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterTabHomeWhole;
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class HomeWholeFragment_MembersInjector implements MembersInjector<HomeWholeFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PresenterTabHomeWhole> presenterProvider;

  public HomeWholeFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterTabHomeWhole> presenterProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(HomeWholeFragment instance) {
    // Each injection resolves both providers again rather than reusing earlier results.
    DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static MembersInjector<HomeWholeFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterTabHomeWhole> presenterProvider) {
    return new HomeWholeFragment_MembersInjector(childFragmentInjectorProvider, presenterProvider);
  }

  public static void injectPresenter(HomeWholeFragment instance,
      PresenterTabHomeWhole presenter) {
    // Plain field assignment; the presenter field cannot be private.
    instance.presenter = presenter;
  }
}
