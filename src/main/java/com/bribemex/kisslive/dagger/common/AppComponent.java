/*
 * Declares an injector whose only method, inherited from AndroidInjector, is inject taking an App.
 */
package com.bribemex.kisslive.dagger.common;

import com.bribemex.kisslive.app.App;

import dagger.android.AndroidInjector;

public interface AppComponent extends AndroidInjector<App> {
}
