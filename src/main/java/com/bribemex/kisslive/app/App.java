/*
 * Application subclass that holds one DispatchingAndroidInjector per Android component type and
 * hands them out through the injector interfaces it implements. Injection runs once, lazily,
 * through injectIfNecessary: it builds a component from applicationInjector() and injects this
 * object, and the @Inject method setInjected then clears needToInject. Both onCreate and
 * contentProviderInjector trigger it, so whichever runs first does the work and the other finds it
 * done. The activity, fragment, receiver, service and support-fragment getters return their fields
 * without triggering injection, so they depend on onCreate having already run.
 */
package com.bribemex.kisslive.app;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import com.bribemex.kisslive.dagger.common.DaggerAppComponent;

import javax.inject.Inject;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;
import dagger.android.HasBroadcastReceiverInjector;
import dagger.android.HasFragmentInjector;
import dagger.android.support.HasSupportFragmentInjector;

public class App extends AppApplication implements HasActivityInjector, HasFragmentInjector, HasBroadcastReceiverInjector, HasSupportFragmentInjector {

    @Inject
    DispatchingAndroidInjector<Activity> activityInjector;
    @Inject
    DispatchingAndroidInjector<BroadcastReceiver> broadcastReceiverInjector;
    @Inject
    DispatchingAndroidInjector<ContentProvider> contentProviderInjector;
    @Inject
    DispatchingAndroidInjector<Fragment> fragmentInjector;
    @Inject
    DispatchingAndroidInjector<Service> serviceInjector;
    @Inject
    DispatchingAndroidInjector<androidx.fragment.app.Fragment> supportFragmentInjector;

    /**
     * Starts true and is cleared only by setInjected. It is volatile so that the unlocked first
     * check in injectIfNecessary sees a write made by another thread.
     */
    private volatile boolean needToInject = true;

    private void injectIfNecessary() {
        if (needToInject) {
            synchronized (this) {
                if (needToInject) {
                    ((AndroidInjector) applicationInjector()).inject(this);
                    // A flag that is still true means the injector never invoked setInjected. The
                    // code throws here rather than return with injector fields in an unknown
                    // state.
                    if (needToInject) {
                        throw new IllegalStateException("The AndroidInjector returned from applicationInjector() did not inject the "
                                + "DaggerApplication");
                    }
                }
            }
        }
    }

    /**
     * Content providers are created before Application.onCreate, so this getter injects on demand
     * instead of assuming onCreate has already run.
     */
    public AndroidInjector<ContentProvider> contentProviderInjector() {
        injectIfNecessary();
        return contentProviderInjector;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        injectIfNecessary();
    }

    public AndroidInjector serviceInjector() {
        return getServiceInjector();
    }

    @Override
    public DispatchingAndroidInjector<Activity> activityInjector() {
        return activityInjector;
    }

    @Override
    public DispatchingAndroidInjector<BroadcastReceiver> broadcastReceiverInjector() {
        return broadcastReceiverInjector;
    }

    @Override
    public DispatchingAndroidInjector<Fragment> fragmentInjector() {
        return fragmentInjector;
    }

    public DispatchingAndroidInjector<Service> getServiceInjector() {
        return serviceInjector;
    }

    @Override
    public DispatchingAndroidInjector<androidx.fragment.app.Fragment> supportFragmentInjector() {
        return supportFragmentInjector;
    }

    /**
     * Builds a new component on every call. injectIfNecessary calls it only while holding the lock
     * and only while needToInject is still true.
     */
    protected AndroidInjector<? extends Application> applicationInjector() {
        return DaggerAppComponent.create();
    }

    @Inject
    void setInjected() {
        needToInject = false;
    }
}
