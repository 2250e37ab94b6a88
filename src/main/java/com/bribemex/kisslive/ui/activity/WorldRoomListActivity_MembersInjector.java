/*
 * Populates a WorldRoomListActivity via Dagger's MembersInjector, backed by three providers stored
 * at construction. When injectMembers runs, the androidx and platform fragment injectors are
 * passed to the base activity's static helpers, after which a PresenterWorldRoomList is placed in
 * the activity's presenter field. Each injection calls get() once on every provider, so reuse of
 * objects is determined by the providers, not by this class.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterWorldRoomList;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class WorldRoomListActivity_MembersInjector implements MembersInjector<WorldRoomListActivity> {
    /**
     * Yields the androidx fragment injector assigned to the base activity.
     */
    private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

    /**
     * Yields the injector for android.app.Fragment instances, separate from androidx.
     */
    private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

    private final Provider<PresenterWorldRoomList> presenterProvider;

    /**
     * Only records the providers; resolution is deferred to injection.
     */
    public WorldRoomListActivity_MembersInjector(
            Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider, 
            Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider, 
            Provider<PresenterWorldRoomList> presenterProvider) {
        this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
        this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(WorldRoomListActivity instance) {
        // Base-class fields are injected before the presenter field.
        DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(instance, supportFragmentInjectorProvider.get());
        DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(instance, frameworkFragmentInjectorProvider.get());
        injectPresenter(instance, presenterProvider.get());
    }

    /**
     * Static factory that builds the injector from the three providers.
     */
    public static MembersInjector<WorldRoomListActivity> create(
            Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider, 
            Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider, 
            Provider<PresenterWorldRoomList> presenterProvider) {
        return new WorldRoomListActivity_MembersInjector(supportFragmentInjectorProvider, frameworkFragmentInjectorProvider, presenterProvider);
    }

    /**
     * Direct assignment to the package-visible presenter field, with no null guard on the
     * argument.
     */
    public static void injectPresenter(WorldRoomListActivity instance, PresenterWorldRoomList presenter) {
        instance.presenter = presenter;
    }
}
