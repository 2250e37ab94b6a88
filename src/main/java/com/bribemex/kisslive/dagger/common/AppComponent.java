package com.bribemex.kisslive.dagger.common;

import dagger.android.AndroidInjector;

public interface AppComponent extends AndroidInjector {
    /**
     * Re-declares inject(Object) from AndroidInjector, so any object compiles as an argument.
     */
    @Override
    void inject(Object instance);
}
