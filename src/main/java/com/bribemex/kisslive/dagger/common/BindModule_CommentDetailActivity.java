/*
 * Connects CommentDetailActivity to its own injector: the subcomponent injects the activity, and
 * its builder is accepted where an AndroidInjector factory is expected.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.ui.activity.CommentDetailActivity;

import dagger.android.AndroidInjector;

public abstract class BindModule_CommentDetailActivity {
    private BindModule_CommentDetailActivity() {
    }

    /**
     * Takes the builder as the factory because AndroidInjector.Builder implements
     * AndroidInjector.Factory.
     */
    abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(CommentDetailActivitySubcomponent.Builder builder);

    public interface CommentDetailActivitySubcomponent extends AndroidInjector<CommentDetailActivity> {
        abstract class Builder extends AndroidInjector.Builder<CommentDetailActivity> {
        }
    }
}
