/*
 * Gives TaskCenterActivity an AndroidInjector subtype and a builder, and maps that builder to
 * AndroidInjector.Factory<?>.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.TaskCenterActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_TaskCenterActivity {
    private BindModule_TaskCenterActivity() {
    }

    /**
     * There is no body; the builder fits the return type because AndroidInjector.Builder
     * implements AndroidInjector.Factory.
     */
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(TaskCenterActivitySubcomponent.Builder builder);

    public interface TaskCenterActivitySubcomponent extends AndroidInjector<TaskCenterActivity> {
        abstract class Builder extends AndroidInjector.Builder<TaskCenterActivity> {
        }
    }
}
