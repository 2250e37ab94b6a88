/*
 * Supplies a DynamicMessageActivity with its two dispatching fragment injectors and a
 * PresenterDynamicMessage, each taken from a provider stored at construction. injectMembers
 * fetches all three values when it is called. It delegates the two fragment injectors to the base
 * activity's helpers before assigning the presenter field directly. injectPresenter can also be
 * called by itself, in which case only the presenter field changes.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterDynamicMessage;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class DynamicMessageActivity_MembersInjector implements MembersInjector<DynamicMessageActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

  private final Provider<PresenterDynamicMessage> presenterProvider;

  /**
   * Keeps the three providers without calling them, so building this object never resolves a
   * dependency.
   */
  public DynamicMessageActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterDynamicMessage> presenterProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(DynamicMessageActivity instance) {
    // The base activity's fields come first and the presenter last; each get() is evaluated anew
    // every time this method runs.
    DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(instance,
        supportFragmentInjectorProvider.get());
    DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(instance,
        frameworkFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static MembersInjector<DynamicMessageActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterDynamicMessage> presenterProvider) {
    return new DynamicMessageActivity_MembersInjector(supportFragmentInjectorProvider,
        frameworkFragmentInjectorProvider, presenterProvider);
  }

  /**
   * Writes the presenter field as given, with no null check, replacing any prior value.
   */
  public static void injectPresenter(DynamicMessageActivity instance,
      PresenterDynamicMessage presenter) {
    instance.presenter = presenter;
  }
}
