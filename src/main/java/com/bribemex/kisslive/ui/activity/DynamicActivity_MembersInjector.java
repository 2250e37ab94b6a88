/*
 * Injects a DynamicActivity by pulling one value from each of three stored providers at the moment
 * injectMembers runs. The support and framework fragment dispatchers are written through the base
 * activity's static helpers. The PresenterDynamic is then assigned to the activity's presenter
 * field. The presenter type matches the one used for CommentDetailActivity; whether both receive
 * the same object depends on how that binding is scoped.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterDynamic;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class DynamicActivity_MembersInjector implements MembersInjector<DynamicActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

  private final Provider<PresenterDynamic> presenterProvider;

  public DynamicActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterDynamic> presenterProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(DynamicActivity instance) {
    // Base fields first, presenter last; a provider's get() runs once per injectMembers call for
    // each of the three values.
    DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(instance,
        supportFragmentInjectorProvider.get());
    DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(instance,
        frameworkFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Static factory equivalent to the constructor; providers are kept, not resolved.
   */
  public static MembersInjector<DynamicActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterDynamic> presenterProvider) {
    return new DynamicActivity_MembersInjector(supportFragmentInjectorProvider,
        frameworkFragmentInjectorProvider, presenterProvider);
  }

  /**
   * Direct assignment with no check, so a null argument leaves the field null.
   */
  public static void injectPresenter(DynamicActivity instance, PresenterDynamic presenter) {
    instance.presenter = presenter;
  }
}
