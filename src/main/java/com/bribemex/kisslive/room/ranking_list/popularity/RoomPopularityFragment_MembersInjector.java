/*
 * Fills the injectable members of a RoomPopularityFragment from two providers. injectMembers first
 * passes a child fragment injector to the base fragment's injector helper, then assigns the
 * presenter field. Each provider is queried once per injection. The static injectPresenter can set
 * the presenter on its own, and create wraps construction.
 */
package com.bribemex.kisslive.room.ranking_list.popularity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class RoomPopularityFragment_MembersInjector implements MembersInjector<RoomPopularityFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PresenterRoomPopularity> presenterProvider;

  public RoomPopularityFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterRoomPopularity> presenterProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<RoomPopularityFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterRoomPopularity> presenterProvider) {
    return new RoomPopularityFragment_MembersInjector(childFragmentInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(RoomPopularityFragment instance) {
    // Base-class members are filled first, through the base fragment's helper, before this class's
    // own presenter field.
    DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(RoomPopularityFragment instance,
      PresenterRoomPopularity presenter) {
    // This is a direct field write, so presenter must be visible from this package.
    instance.presenter = presenter;
  }
}
