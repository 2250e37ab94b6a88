/*
 * Fills a HomeAboutFragment's injected members from two providers. The constructor and create()
 * only store the providers. injectMembers calls get() once on each provider, sending the child
 * fragment injector through the base fragment's injector and then placing the presenter into the
 * fragment's field, always in that order.
 */
package com.bribemex.kisslive.ui.fragment;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterTabHomeAbout;
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class HomeAboutFragment_MembersInjector implements MembersInjector<HomeAboutFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PresenterTabHomeAbout> presenterProvider;

  public HomeAboutFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterTabHomeAbout> presenterProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(HomeAboutFragment instance) {
    // The inherited member is set before the fragment's own presenter field.
    DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static MembersInjector<HomeAboutFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterTabHomeAbout> presenterProvider) {
    // Static factory that simply delegates to the constructor.
    return new HomeAboutFragment_MembersInjector(childFragmentInjectorProvider, presenterProvider);
  }

  public static void injectPresenter(HomeAboutFragment instance,
      PresenterTabHomeAbout presenter) {
    // Written directly, so the field must be visible from this package.
    instance.presenter = presenter;
  }
}
