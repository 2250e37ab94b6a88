/*
 * Fills a DynamicTopicDetailActivity's injectable fields from three providers kept in final
 * fields. injectMembers gets the support and framework dispatching fragment injectors and hands
 * them to the base activity's injector helpers. It then assigns the PresenterDynamicTopicDetail to
 * the activity's presenter field. The constructor and create only record the providers, so every
 * dependency is looked up at injection time, once per injectMembers call.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterDynamicTopicDetail;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class DynamicTopicDetailActivity_MembersInjector implements MembersInjector<DynamicTopicDetailActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

  private final Provider<PresenterDynamicTopicDetail> presenterProvider;

  public DynamicTopicDetailActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterDynamicTopicDetail> presenterProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(DynamicTopicDetailActivity instance) {
    // Base-class injectors before the presenter, so all three fields are populated when this
    // returns; each provider's get() runs again on every invocation.
    DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(instance,
        supportFragmentInjectorProvider.get());
    DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(instance,
        frameworkFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Static shortcut for the constructor, taking the providers in the same order.
   */
  public static MembersInjector<DynamicTopicDetailActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterDynamicTopicDetail> presenterProvider) {
    return new DynamicTopicDetailActivity_MembersInjector(supportFragmentInjectorProvider,
        frameworkFragmentInjectorProvider, presenterProvider);
  }

  /**
   * Sets the field with no null check, so a null argument replaces any presenter already there.
   */
  public static void injectPresenter(DynamicTopicDetailActivity instance,
      PresenterDynamicTopicDetail presenter) {
    instance.presenter = presenter;
  }
}
