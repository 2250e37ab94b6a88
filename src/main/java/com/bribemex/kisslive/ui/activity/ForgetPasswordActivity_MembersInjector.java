/*
 * Fills a ForgetPasswordActivity's injectable fields using three providers stored in final fields.
 * On injectMembers, the support and framework dispatching fragment injectors are resolved and
 * handed to the base activity's helpers. After that, a PresenterForgetPassword is resolved and
 * written into the activity's presenter field. Each call re-reads every provider, so a single
 * injector instance can be reused for many activities.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterForgetPassword;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class ForgetPasswordActivity_MembersInjector implements MembersInjector<ForgetPasswordActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

  private final Provider<PresenterForgetPassword> presenterProvider;

  /**
   * Only records the providers; any failure to supply a value appears later, when injectMembers
   * calls get().
   */
  public ForgetPasswordActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterForgetPassword> presenterProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(ForgetPasswordActivity instance) {
    // Base-class injectors first and the presenter last, so all three fields are filled once this
    // returns.
    DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(instance,
        supportFragmentInjectorProvider.get());
    DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(instance,
        frameworkFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Static factory returning the same object the constructor would build from these providers.
   */
  public static MembersInjector<ForgetPasswordActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterForgetPassword> presenterProvider) {
    return new ForgetPasswordActivity_MembersInjector(supportFragmentInjectorProvider,
        frameworkFragmentInjectorProvider, presenterProvider);
  }

  /**
   * Field write with no null check: a null presenter is kept as is and replaces the prior one.
   */
  public static void injectPresenter(ForgetPasswordActivity instance,
      PresenterForgetPassword presenter) {
    instance.presenter = presenter;
  }
}
