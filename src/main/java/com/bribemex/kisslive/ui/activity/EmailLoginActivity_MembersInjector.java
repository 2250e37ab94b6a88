/*
 * Injects an EmailLoginActivity with two dispatching fragment injectors and a PresenterEmailLogin,
 * reading one value from each stored provider when injectMembers is called. The fragment injectors
 * are written through the base activity's static helpers. The presenter is then assigned straight
 * into the activity's presenter field. Because resolution waits for injectMembers, constructing
 * this object or calling create never touches the dependency graph.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterEmailLogin;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class EmailLoginActivity_MembersInjector implements MembersInjector<EmailLoginActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

  private final Provider<PresenterEmailLogin> presenterProvider;

  public EmailLoginActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterEmailLogin> presenterProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(EmailLoginActivity instance) {
    // Superclass fields first, then the presenter; all three get() calls happen on every
    // injection.
    DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(instance,
        supportFragmentInjectorProvider.get());
    DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(instance,
        frameworkFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Equivalent to the constructor; the three providers are saved, none queried.
   */
  public static MembersInjector<EmailLoginActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterEmailLogin> presenterProvider) {
    return new EmailLoginActivity_MembersInjector(supportFragmentInjectorProvider,
        frameworkFragmentInjectorProvider, presenterProvider);
  }

  /**
   * Assigns whatever is passed, including null, replacing any existing presenter.
   */
  public static void injectPresenter(EmailLoginActivity instance, PresenterEmailLogin presenter) {
    instance.presenter = presenter;
  }
}
