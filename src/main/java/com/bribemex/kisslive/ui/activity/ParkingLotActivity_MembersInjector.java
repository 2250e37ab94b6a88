/*
 * Injects dependencies into a ParkingLotActivity: the three providers handed to create or the
 * constructor are stored, and on injectMembers each is asked for one value. The androidx and
 * platform fragment dispatchers are passed to the base activity's injector helpers, and the
 * PresenterParkingLot instance is assigned to the activity's presenter field through
 * injectPresenter.
 */
package com.bribemex.kisslive.ui.activity;

import androidx.fragment.app.Fragment;

import com.bribemex.kisslive.presenter.PresenterParkingLot;
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;

import dagger.android.DispatchingAndroidInjector;

public final class ParkingLotActivity_MembersInjector  implements MembersInjector<ParkingLotActivity> {
    private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

    private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

    /**
     * The generic type ties this injector to PresenterParkingLot; a provider of another presenter
     * type will not compile here.
     */
    private final Provider<PresenterParkingLot> presenterProvider;

    public ParkingLotActivity_MembersInjector(
            Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
            Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
            Provider<PresenterParkingLot> presenterProvider) {
        this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
        this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(ParkingLotActivity instance) {
        // Both dispatcher providers are read even though this class never uses the dispatchers
        // itself; it only forwards them to base-class fields.
        DaggerBaseActivity_MembersInjector.injectSupportFragmentInjector(
                instance, supportFragmentInjectorProvider.get());
        DaggerBaseActivity_MembersInjector.injectFrameworkFragmentInjector(
                instance, frameworkFragmentInjectorProvider.get());
        injectPresenter(instance, presenterProvider.get());
    }

    public static MembersInjector<ParkingLotActivity> create(
            Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
            Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
            Provider<PresenterParkingLot> presenterProvider) {
        return new ParkingLotActivity_MembersInjector(
                supportFragmentInjectorProvider, frameworkFragmentInjectorProvider, presenterProvider);
    }

    /**
     * A plain field store with no checks, so calling it twice leaves the last presenter in place.
     */
    public static void injectPresenter(ParkingLotActivity instance, PresenterParkingLot presenter) {
        instance.presenter = presenter;
    }
}
