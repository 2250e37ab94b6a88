/*
 * Injects RoomInviteFragment by copying one value from each of two providers into its fields: the
 * child fragment injector inherited from DaggerBaseFragment and a PresenterRoomInviteFriends
 * presenter.
 */
package com.bribemex.kisslive.ui.fragment;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterRoomInviteFriends;
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class RoomInviteFragment_MembersInjector implements MembersInjector<RoomInviteFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PresenterRoomInviteFriends> presenterProvider;

  public RoomInviteFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterRoomInviteFriends> presenterProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<RoomInviteFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterRoomInviteFriends> presenterProvider) {
    return new RoomInviteFragment_MembersInjector(childFragmentInjectorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(RoomInviteFragment instance) {
    // Each call to injectMembers fetches new values from the providers. Injecting twice may
    // therefore replace the presenter with another object unless its binding is scoped.
    DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Direct assignment with no null check, so a null presenter is stored as given.
   */
  public static void injectPresenter(
      RoomInviteFragment instance, PresenterRoomInviteFriends presenter) {
    instance.presenter = presenter;
  }
}
