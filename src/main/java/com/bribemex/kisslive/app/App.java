package com.bribemex.kisslive.app;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import com.bribemex.kisslive.dagger.common.DaggerAppComponent;

import javax.inject.Inject;

import rb.c_2;
import rb.e_2;
import rb.f_2;
import rb.g_2;

import sb.b_2;

public class App extends AppApplication implements e_2, g_2, f_2, b_2 {

    @Inject
    c_2<Activity> activityInjector;
    @Inject
    c_2<BroadcastReceiver> broadcastReceiverInjector;
    @Inject
    c_2<ContentProvider> contentProviderInjector;
    @Inject
    c_2<Fragment> fragmentInjector;
    @Inject
    c_2<Service> serviceInjector;
    @Inject
    c_2<androidx.fragment.app.Fragment> supportFragmentInjector;

    /**
     * Volatile because injectIfNecessary reads this flag without the lock. A thread that sees
     * false must also see the fields assigned before setInjected ran.
     */
    private volatile boolean needToInject = true;

    private void injectIfNecessary() {
        if (needToInject) {
            synchronized (this) {
                if (needToInject) {
                    ((rb.b_2) applicationInjector()).inject(this);
                    // setInjected is an @Inject method, so only the component clears this flag. If
                    // it is still true after inject, the component skipped this class, and the
                    // method fails here instead of leaving the injector fields null.
                    if (needToInject) {
                        throw new IllegalStateException("The AndroidInjector returned from applicationInjector() did not inject the "
                                + "DaggerApplication");
                    }
                }
            }
        }
    }

    /**
     * Android can create a ContentProvider before Application.onCreate runs, so this getter
     * injects on demand rather than relying on onCreate.
     */
    public rb.b_2<ContentProvider> contentProviderInjector() {
        injectIfNecessary();
        return contentProviderInjector;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        injectIfNecessary();
    }

    public rb.b_2 serviceInjector() {
        return getServiceInjector();
    }

    @Override
    public c_2<Activity> activityInjector() {
        return activityInjector;
    }

    @Override
    public c_2<BroadcastReceiver> broadcastReceiverInjector() {
        return broadcastReceiverInjector;
    }

    @Override
    public c_2<Fragment> fragmentInjector() {
        return fragmentInjector;
    }

    public c_2<Service> getServiceInjector() {
        return serviceInjector;
    }

    @Override
    public c_2<androidx.fragment.app.Fragment> supportFragmentInjector() {
        return supportFragmentInjector;
    }

    protected rb.b_2<? extends Application> applicationInjector() {
        return DaggerAppComponent.create();
    }

    /**
     * Cleared only by the members injector, after all six injector fields are assigned.
     */
    @Inject
    void setInjected() {
        needToInject = false;
    }
}
