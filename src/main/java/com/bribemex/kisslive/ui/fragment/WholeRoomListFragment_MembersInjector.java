/*
 * Supplies WholeRoomListFragment with its two injected fields, the child fragment injector from
 * DaggerBaseFragment and a PresenterWholeRoomList presenter, taking each from a provider held in a
 * final field.
 */
package com.bribemex.kisslive.ui.fragment;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterWholeRoomList;
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class WholeRoomListFragment_MembersInjector implements MembersInjector<WholeRoomListFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PresenterWholeRoomList> presenterProvider;

  public WholeRoomListFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterWholeRoomList> presenterProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<WholeRoomListFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterWholeRoomList> presenterProvider) {
    return new WholeRoomListFragment_MembersInjector(childFragmentInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(WholeRoomListFragment instance) {
    // The base step runs before the presenter step, so both fields are set by the time
    // injectMembers returns. Nothing here runs the fragment's own code.
    DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Static entry point that sets only the presenter, writing the field as given without a null
   * check.
   */
  public static void injectPresenter(WholeRoomListFragment instance,
      PresenterWholeRoomList presenter) {
    instance.presenter = presenter;
  }
}
