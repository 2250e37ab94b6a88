/*
 * Fills a AboutRoomListFragment's injected fields from two providers. The providers are stored at
 * construction and not called until injectMembers runs. Each injection calls get() once on each
 * provider: first for the child fragment injector, handled through the base fragment's injector,
 * then for the presenter, which is assigned directly.
 */
package com.bribemex.kisslive.ui.fragment;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterAboutRoomList;
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class AboutRoomListFragment_MembersInjector implements MembersInjector<AboutRoomListFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PresenterAboutRoomList> presenterProvider;

  public AboutRoomListFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterAboutRoomList> presenterProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(AboutRoomListFragment instance) {
    // The base fragment's member is set before the subclass's presenter field.
    DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static MembersInjector<AboutRoomListFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterAboutRoomList> presenterProvider) {
    // Static factory that simply wraps the constructor.
    return new AboutRoomListFragment_MembersInjector(
        childFragmentInjectorProvider, presenterProvider);
  }

  public static void injectPresenter(AboutRoomListFragment instance,
      PresenterAboutRoomList presenter) {
    // A direct assignment, so the presenter field must be visible from this package.
    instance.presenter = presenter;
  }
}
