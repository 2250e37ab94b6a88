/*
 * Holds the shared pieces a load needs (array pool, engine, listeners, experiments and log level)
 * and wraps the application context of whatever Context it receives. The registry comes from a
 * memoized supplier, and the default request options are built from the factory on first use under
 * the instance lock, then reused. Transition options are resolved by transcode class: an exact
 * match first, then any registered supertype, and finally a shared generic default.
 */
package com.bumptech.glide;

import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import engine.Engine;
import pool.ArrayPool;
import request.RequestListener;
import request.RequestOptions;
import target.ImageViewTargetFactory;
import target.ViewTarget;
import util.Suppliers;

import java.util.List;
import java.util.Map;

/**
 * Contains instances commonly necessary in loading resources.
 *
 */
public class GlideContext extends ContextWrapper {
    /**
     * Shared fallback returned when no registered entry matches a transcode class.
     */
    static final TransitionOptions<?, ?> DEFAULT_TRANSITION_OPTIONS = new GenericTransitionOptions<>();
    private final ArrayPool arrayPool;
    private final GlideExperiments experiments;
    private final ImageViewTargetFactory imageViewTargetFactory;
    private final Glide.RequestOptionsFactory requestOptionsFactory;
    private final Map<Class<?>, TransitionOptions<?, ?>> transitionOptions;
    private final List<RequestListener<Object>> defaultRequestListeners;
    private final Engine engine;
    private final int logLevel;
    private final Suppliers.Supplier<Registry> lazyValue;
    private RequestOptions defaultRequestOptions;

    @SuppressWarnings("CheckResult")
    public GlideContext(
            @NonNull Context context,
            @NonNull ArrayPool arrayPool,
            Suppliers.Supplier<Registry> registry,
            @NonNull ImageViewTargetFactory imageViewTargetFactory,
            @NonNull Glide.RequestOptionsFactory requestOptionsFactory,
            @NonNull Map<Class<?>, TransitionOptions<?, ?>> transitionOptions,
            @NonNull List<RequestListener<Object>> defaultRequestListeners,
            @NonNull Engine engine,
            @NonNull GlideExperiments experiments,
            int logLevel) {
        // Because the base is the application context, this object does not keep the Context that
        // was passed in.
        super(context.getApplicationContext());
        this.arrayPool = arrayPool;
        this.imageViewTargetFactory = imageViewTargetFactory;
        this.requestOptionsFactory = requestOptionsFactory;
        this.defaultRequestListeners = defaultRequestListeners;
        this.transitionOptions = transitionOptions;
        this.engine = engine;
        this.experiments = experiments;
        this.logLevel = logLevel;

        // The registry supplier is only wrapped here, and getRegistry reads it solely through that
        // wrapper.
        lazyValue = Suppliers.memoize(registry);
    }

    /**
     * Returns the registry, obtained from the supplier on first access.
     */
    public Registry getRegistry() {
        return lazyValue.get();
    }

    /**
     * Builds the default request options once and keeps them locked.
     */
    public synchronized RequestOptions getDefaultRequestOptions() {
        if (defaultRequestOptions == null) {
            // The method is synchronized so that concurrent first callers build and lock only one
            // options instance, and every later call returns that same instance.
            defaultRequestOptions = requestOptionsFactory.build().lock();
        }
        return defaultRequestOptions;
    }
    public <T> TransitionOptions<?, T> getTransitionOptions(
        @NonNull Class<T> transcodeClass) {
        @SuppressWarnings("unchecked") TransitionOptions<?, T> result =
                (TransitionOptions<?, T>) transitionOptions.get(transcodeClass);
        // The loop has no break, so when several registered classes are supertypes, the last one
        // in the map's iteration order wins.
        if (result == null) {
            for (Map.Entry<Class<?>, TransitionOptions<?, ?>> entry :
                    transitionOptions.entrySet()) {
                // For example, an entry keyed by Drawable matches a BitmapDrawable request,
                // because Drawable.isAssignableFrom(BitmapDrawable.class) is true.
                if (entry.getKey().isAssignableFrom(transcodeClass)) {
                    result = (TransitionOptions<?, T>) entry.getValue();
                }
            }
        }
        if (result == null) {
            // The same default instance is returned for every class that has no match.
            result = (TransitionOptions<?, T>) DEFAULT_TRANSITION_OPTIONS;
        }
        //noinspection unchecked
        return result;
    }

    /**
     * 为ImageView创建对应类型的Target
     * @param imageView ImageView
     * @param transcodeClass 目标资源类型
     * @return 对应类型的Target
     */
    @NonNull
    public <X> ViewTarget<ImageView, X> buildImageViewTarget(
            @NonNull ImageView imageView, @NonNull Class<X> transcodeClass) {
        // Delegates entirely to the factory, which chooses the target for the given transcode
        // class.
        return imageViewTargetFactory.buildTarget(imageView, transcodeClass);
    }

    public ArrayPool getArrayPool() {
        return arrayPool;
    }

    @NonNull
    public List<RequestListener<Object>> getDefaultRequestListeners() {
        return defaultRequestListeners;
    }

    public Engine getEngine() {
        return engine;
    }

    @NonNull
    public GlideExperiments getExperiments() {
        return experiments;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
