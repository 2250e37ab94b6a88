package com.bribemex.kisslive.dagger.common;

import rb.b_2;

public interface AppComponent extends b_2 {
    /**
     * Re-declares inject(Object) from b_2, so any object compiles as an argument.
     */
    @Override
    void inject(Object instance);
}
