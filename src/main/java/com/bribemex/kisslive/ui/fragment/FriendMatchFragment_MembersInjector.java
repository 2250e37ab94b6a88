/*
 * Populates a FriendMatchFragment from a provider of child fragment injectors and a provider of
 * presenters. The providers are kept in final fields and are read only inside injectMembers.
 * There, get() is called once on each: the first result goes to the base fragment's injector and
 * the second is assigned to the fragment's presenter field.
 */
package com.bribemex.kisslive.ui.fragment;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterFriendMatch;
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class FriendMatchFragment_MembersInjector implements MembersInjector<FriendMatchFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PresenterFriendMatch> presenterProvider;

  public FriendMatchFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterFriendMatch> presenterProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(FriendMatchFragment instance) {
    // The base fragment's injection precedes the presenter assignment.
    DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static MembersInjector<FriendMatchFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterFriendMatch> presenterProvider) {
    // Equivalent to calling the constructor with the same two providers.
    return new FriendMatchFragment_MembersInjector(childFragmentInjectorProvider, presenterProvider);
  }

  public static void injectPresenter(FriendMatchFragment instance,
      PresenterFriendMatch presenter) {
    // The field is written directly, so it must not be private.
    instance.presenter = presenter;
  }
}
