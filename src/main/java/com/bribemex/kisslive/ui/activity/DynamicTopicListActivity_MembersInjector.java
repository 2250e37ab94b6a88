/*
 * Populates a DynamicTopicListActivity from three providers captured when the injector is
 * constructed. Each injectMembers call fetches the support and framework dispatching fragment
 * injectors and passes them to the base activity's helpers. The PresenterDynamicTopicList is then
 * placed in the activity's presenter field. injectPresenter is public and static, so the presenter
 * field can also be filled without creating an injector.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterDynamicTopicList;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class DynamicTopicListActivity_MembersInjector implements MembersInjector<DynamicTopicListActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

  private final Provider<PresenterDynamicTopicList> presenterProvider;

  /**
   * Stores the providers only; no dependency is resolved until injectMembers runs.
   */
  public DynamicTopicListActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterDynamicTopicList> presenterProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(DynamicTopicListActivity instance) {
    // The base activity's two fields are set first and the presenter last; each provider's get()
    // is called anew every time.
    DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(instance,
        supportFragmentInjectorProvider.get());
    DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(instance,
        frameworkFragmentInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static MembersInjector<DynamicTopicListActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<PresenterDynamicTopicList> presenterProvider) {
    return new DynamicTopicListActivity_MembersInjector(supportFragmentInjectorProvider,
        frameworkFragmentInjectorProvider, presenterProvider);
  }

  /**
   * Direct write of the given presenter, null included, overwriting the previous value.
   */
  public static void injectPresenter(DynamicTopicListActivity instance,
      PresenterDynamicTopicList presenter) {
    instance.presenter = presenter;
  }
}
