/*
 * Supplies a FriendsRequestsActivity with its support and framework dispatching fragment injectors
 * and a PresenterFriendsRequests, each drawn from a provider saved at construction. injectMembers
 * passes the two fragment injectors to the base activity's helpers and then sets the presenter
 * field. The FriendsRequestsFragment injector uses the same presenter type; whether the activity
 * and fragment share one presenter object depends on the binding's scope.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterFriendsRequests;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class FriendsRequestsActivity_MembersInjector implements MembersInjector<FriendsRequestsActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

  private final Provider<PresenterFriendsRequests> presenterProvider;

  /**
   * Saves the three providers without resolving them, so creating the injector is side-effect
   * free.
   */
  public FriendsRequestsActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterFriendsRequests> presenterProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(FriendsRequestsActivity instance) {
    // The base fields are filled before the presenter; each get() runs anew on every call.
    DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(instance,
        supportFragmentInjectorProvider.get());
    DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(instance,
        frameworkFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Same as the constructor, taking the providers in the same order.
   */
  public static MembersInjector<FriendsRequestsActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterFriendsRequests> presenterProvider) {
    return new FriendsRequestsActivity_MembersInjector(supportFragmentInjectorProvider,
        frameworkFragmentInjectorProvider, presenterProvider);
  }

  /**
   * Writes the presenter field directly, accepting null and overwriting any earlier value.
   */
  public static void injectPresenter(FriendsRequestsActivity instance,
      PresenterFriendsRequests presenter) {
    instance.presenter = presenter;
  }
}
