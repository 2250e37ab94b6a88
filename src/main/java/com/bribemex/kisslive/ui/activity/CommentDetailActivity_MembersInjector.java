/*
 * Fills the injectable fields of a CommentDetailActivity from three Dagger providers held since
 * construction. injectMembers resolves each provider only when it runs. It passes the support and
 * framework dispatching fragment injectors to the base activity's helpers, then writes a
 * PresenterDynamic into the activity's presenter field. Because nothing is fetched from a provider
 * ahead of time, one injector object can fill any number of activities.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterDynamic;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class CommentDetailActivity_MembersInjector implements MembersInjector<CommentDetailActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

  private final Provider<PresenterDynamic> presenterProvider;

  /**
   * Only stores the providers; no get() happens here, so an unresolvable binding surfaces later,
   * inside injectMembers.
   */
  public CommentDetailActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterDynamic> presenterProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(CommentDetailActivity instance) {
    // Base-class fields are filled first and the presenter last, so all three fields are set once
    // this returns; each provider's get() is called anew on every call.
    DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(instance,
        supportFragmentInjectorProvider.get());
    DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(instance,
        frameworkFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static MembersInjector<CommentDetailActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterDynamic> presenterProvider) {
    return new CommentDetailActivity_MembersInjector(supportFragmentInjectorProvider,
        frameworkFragmentInjectorProvider, presenterProvider);
  }

  /**
   * Plain field write with no null check: a null presenter is stored as is and replaces any
   * earlier value.
   */
  public static void injectPresenter(CommentDetailActivity instance, PresenterDynamic presenter) {
    instance.presenter = presenter;
  }
}
