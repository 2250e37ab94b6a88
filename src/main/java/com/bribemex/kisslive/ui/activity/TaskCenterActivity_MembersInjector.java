/*
 * Fills a TaskCenterActivity's injectable fields via Dagger's MembersInjector, using three stored
 * providers. injectMembers first gives the androidx and framework fragment injectors to the base
 * activity's injector helpers, then stores a PresenterTask in the activity's presenter field. Each
 * provider is queried once per injection, and whether results are reused across activities is left
 * to the providers.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterTask;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class TaskCenterActivity_MembersInjector implements MembersInjector<TaskCenterActivity> {
    /**
     * Source for the androidx fragment injector set on the base activity.
     */
    private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

    /**
     * Source for the injector handling android.app.Fragment instances.
     */
    private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

    private final Provider<PresenterTask> presenterProvider;

    /**
     * Retains the three providers; lookups happen only in injectMembers.
     */
    public TaskCenterActivity_MembersInjector(
            Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider, 
            Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider, 
            Provider<PresenterTask> presenterProvider) {
        this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
        this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(TaskCenterActivity instance) {
        // Base-class injection precedes the presenter assignment.
        DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(instance, supportFragmentInjectorProvider.get());
        DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(instance, frameworkFragmentInjectorProvider.get());
        injectPresenter(instance, presenterProvider.get());
    }

    /**
     * Static factory returning a new injector as the MembersInjector type.
     */
    public static MembersInjector<TaskCenterActivity> create(
            Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider, 
            Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider, 
            Provider<PresenterTask> presenterProvider) {
        return new TaskCenterActivity_MembersInjector(supportFragmentInjectorProvider, frameworkFragmentInjectorProvider, presenterProvider);
    }

    /**
     * Sets the package-visible field directly, without checking the presenter for null.
     */
    public static void injectPresenter(TaskCenterActivity instance, PresenterTask presenter) {
        instance.presenter = presenter;
    }
}
