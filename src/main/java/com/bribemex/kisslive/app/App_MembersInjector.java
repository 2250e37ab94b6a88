/*
 * Assigns the six injector fields of an App from Providers and then marks the App as injected. The
 * providers are stored at construction, and get() is called on each of them during every
 * injectMembers call, so each injection uses whatever value a provider supplies at that moment.
 * The static inject helpers write App's fields and call setInjected directly, so those members
 * must stay visible within the package. The create method is a factory that passes its arguments
 * to the constructor in the same order.
 */
package com.bribemex.kisslive.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

public final class App_MembersInjector implements MembersInjector<App> {
    private final Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider;
    private final Provider<DispatchingAndroidInjector<BroadcastReceiver>> broadcastReceiverInjectorProvider;
    private final Provider<DispatchingAndroidInjector<ContentProvider>> contentProviderInjectorProvider;
    private final Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider;
    private final Provider<DispatchingAndroidInjector<Service>> serviceInjectorProvider;

    private final Provider<DispatchingAndroidInjector<androidx.fragment.app.Fragment>> supportFragmentInjectorProvider;

    /**
     * The parameter order (activity, broadcast receiver, fragment, service, content provider,
     * support fragment) differs from the field order. Every provider is of the same
     * Provider<DispatchingAndroidInjector<...>> shape, so callers must match this order exactly.
     */
    public App_MembersInjector(Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
                               Provider<DispatchingAndroidInjector<BroadcastReceiver>> broadcastReceiverInjectorProvider, 
                               Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider, 
                               Provider<DispatchingAndroidInjector<Service>> serviceInjectorProvider,
                               Provider<DispatchingAndroidInjector<ContentProvider>> contentProviderInjectorProvider,
                               Provider<DispatchingAndroidInjector<androidx.fragment.app.Fragment>>
                                       supportFragmentInjectorProvider) {
        this.activityInjectorProvider = activityInjectorProvider;
        this.broadcastReceiverInjectorProvider = broadcastReceiverInjectorProvider;
        this.fragmentInjectorProvider = fragmentInjectorProvider;
        this.serviceInjectorProvider = serviceInjectorProvider;
        this.contentProviderInjectorProvider = contentProviderInjectorProvider;
        this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    }

    /**
     * setInjected runs last so that App.needToInject turns false only after every field has been
     * assigned. If it ran earlier, a thread passing injectIfNecessary's unlocked check could read
     * a null injector.
     */
    public void injectMembers(App app) {
        injectActivityInjector(app, this.activityInjectorProvider.get());
        injectBroadcastReceiverInjector(app, this.broadcastReceiverInjectorProvider.get());
        injectFragmentInjector(app, this.fragmentInjectorProvider.get());
        injectServiceInjector(app, this.serviceInjectorProvider.get());
        injectContentProviderInjector(app, this.contentProviderInjectorProvider.get());
        injectSupportFragmentInjector(app, this.supportFragmentInjectorProvider.get());
        injectSetInjected(app);
    }

    /**
     * Passes the arguments to the constructor unchanged and caches nothing, so each call returns a
     * new injector instance.
     */
    public static MembersInjector<App> create(Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider, 
                                              Provider<DispatchingAndroidInjector<BroadcastReceiver>>
                                                      broadcastReceiverInjectorProvider, 
                                              Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider, 
                                              Provider<DispatchingAndroidInjector<Service>> serviceInjectorProvider,
                                              Provider<DispatchingAndroidInjector<ContentProvider>> contentProviderInjectorProvider, 
                                              Provider<DispatchingAndroidInjector<androidx.fragment.app
                                                      .Fragment>> supportFragmentInjectorProvider) {
        return new App_MembersInjector(activityInjectorProvider, broadcastReceiverInjectorProvider,
                fragmentInjectorProvider, serviceInjectorProvider,
                contentProviderInjectorProvider, supportFragmentInjectorProvider);
    }

    /**
     * Each static helper is a single field write with no null check, so a null value from a
     * provider leaves the matching App field null.
     */
    public static void injectActivityInjector(App instance, DispatchingAndroidInjector<Activity> activityInjector) {
        instance.activityInjector = activityInjector;
    }

    public static void injectBroadcastReceiverInjector(App instance,
                                                       DispatchingAndroidInjector<BroadcastReceiver> broadcastReceiverInjector) {
        instance.broadcastReceiverInjector = broadcastReceiverInjector;
    }

    public static void injectContentProviderInjector(App instance,
                                                     DispatchingAndroidInjector<ContentProvider> contentProviderInjector) {
        instance.contentProviderInjector = contentProviderInjector;
    }

    public static void injectFragmentInjector(App instance, DispatchingAndroidInjector<Fragment> fragmentInjector) {
        instance.fragmentInjector = fragmentInjector;
    }

    public static void injectServiceInjector(App instance, DispatchingAndroidInjector<Service> serviceInjector) {
        instance.serviceInjector = serviceInjector;
    }

    /**
     * Calling this without the field helpers would mark the App as injected while its injector
     * fields remain unset.
     */
    public static void injectSetInjected(App instance) {
        instance.setInjected();
    }

    public static void injectSupportFragmentInjector(App instance, DispatchingAndroidInjector<androidx.fragment.app
            .Fragment> supportFragmentInjector) {
        instance.supportFragmentInjector = supportFragmentInjector;
    }
}
