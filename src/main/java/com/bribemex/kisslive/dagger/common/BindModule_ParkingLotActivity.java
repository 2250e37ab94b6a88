package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.ParkingLotActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_ParkingLotActivity {
    private BindModule_ParkingLotActivity() {
    }

    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(ParkingLotActivitySubcomponent.Builder builder);

    public interface ParkingLotActivitySubcomponent extends AndroidInjector<ParkingLotActivity> {
        abstract class Builder extends AndroidInjector.Builder<ParkingLotActivity> {
        }
    }
}
