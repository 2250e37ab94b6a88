/*
 * Fills a FriendsRequestsFragment's injectable fields from two providers stored at construction.
 * injectMembers first passes the child fragment injector to the base fragment's helper, then
 * writes a PresenterFriendsRequests into the fragment's presenter field. Unlike the activity
 * injectors beside it, this one handles a single dispatching injector, for androidx child
 * fragments.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterFriendsRequests;
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class FriendsRequestsFragment_MembersInjector implements MembersInjector<FriendsRequestsFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PresenterFriendsRequests> presenterProvider;

  public FriendsRequestsFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterFriendsRequests> presenterProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(FriendsRequestsFragment instance) {
    // Base fragment field before presenter; both providers are queried each time this runs, not
    // when the injector is built.
    DaggerBaseFragment_MembersInjector.injectChildFragmentInjector(instance,
        childFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Equivalent to the two-argument constructor.
   */
  public static MembersInjector<FriendsRequestsFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PresenterFriendsRequests> presenterProvider) {
    return new FriendsRequestsFragment_MembersInjector(childFragmentInjectorProvider, presenterProvider);
  }

  /**
   * Writes the field directly with no null check, overwriting any earlier presenter.
   */
  public static void injectPresenter(FriendsRequestsFragment instance,
      PresenterFriendsRequests presenter) {
    instance.presenter = presenter;
  }
}
