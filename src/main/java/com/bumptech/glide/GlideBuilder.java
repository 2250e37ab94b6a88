/*
 * Collects optional Glide components through setters, and in build creates a default for each one
 * left null before it constructs Glide. The defaults follow dependency order. The memory size
 * calculator comes first, because the bitmap pool, array pool and memory cache take their sizes
 * from it. The engine comes next, since it needs the memory cache, the disk cache factory and the
 * executors. build stores these defaults in the builder's own fields, so a second build reuses the
 * same components.
 */
package com.bumptech.glide;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bumptech.glide.manager.ConnectivityMonitorFactory;
import com.bumptech.glide.manager.DefaultConnectivityMonitorFactory;
import com.bumptech.glide.manager.RequestManagerRetriever;

import cache.DefaultDiskCacheFactory;
import cache.DiskCache;
import cache.MemoryCache;
import cache.MemorySizeCalculator;
import cache.SizedMemoryCache;
import engine.Engine;
import executor.TaskExecutor;
import module.AppGlideModule;
import module.GlideModule;
import pool.ArrayPool;
import pool.BitmapPool;
import pool.DisabledBitmapPool;
import pool.SizedArrayPool;
import pool.SizedBitmapPool;
import request.RequestListener;
import request.RequestOptions;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A builder for setting runtime Glide options.
 */
public final class GlideBuilder {
    private final Map<Class<?>, TransitionOptions<?, ?>> transitionOptions = new ArrayMap<>();
    private final GlideExperiments.Builder requestOptionsFactoryBuilder = new GlideExperiments.Builder();
    private DiskCache.Factory diskCacheFactory;
    private BitmapPool bitmapPool;
    private ArrayPool arrayPool;
    private MemoryCache memoryCache;
    private Engine engine;
    private TaskExecutor sourceExecutor;
    private TaskExecutor diskCacheExecutor;
    private TaskExecutor animationExecutor;
    private MemorySizeCalculator memorySizeCalculator;
    private ConnectivityMonitorFactory connectivityMonitorFactory;
    private RequestManagerRetriever.RequestManagerFactory requestManagerFactory;
    @Nullable private List<RequestListener<Object>> defaultRequestListeners;
    /**
     * False by default, and read only when build creates the default engine.
     */
    private boolean isActiveResourceRetentionAllowed;
    private int logLevel = Log.INFO;
    /**
     * The default factory returns a new RequestOptions on each build call, so no instance is
     * shared between calls.
     */
    private Glide.RequestOptionsFactory defaultRequestOptionsFactory =
            new Glide.RequestOptionsFactory() {
                @NonNull
                @Override
                public RequestOptions build() {
                    return new RequestOptions();
                }
            };

    // Fills in defaults for every option that was not set, then creates Glide.
    Glide build(Context context, List<GlideModule> manifestModules, AppGlideModule annotationGeneratedModule) {
        if (sourceExecutor == null) {
            sourceExecutor = TaskExecutor.newSourceExecutor();
        }
        if (diskCacheExecutor == null) {
            diskCacheExecutor = TaskExecutor.newDiskCacheExecutor();
        }
        if (animationExecutor == null) {
            animationExecutor = TaskExecutor.newAnimationExecutor();
        }
        if (memorySizeCalculator == null) {
            memorySizeCalculator = new MemorySizeCalculator.Builder(context).build();
        }
        if (connectivityMonitorFactory == null) {
            connectivityMonitorFactory = new DefaultConnectivityMonitorFactory();
        }
        // A computed size of 0 or less selects DisabledBitmapPool in place of a sized pool, so a
        // size of 0 never builds a SizedBitmapPool.
        if (bitmapPool == null) {
            int size = memorySizeCalculator.getBitmapPoolSize();
            if (size > 0) {
                bitmapPool = new SizedBitmapPool(size);
            } else {
                bitmapPool = new DisabledBitmapPool();
            }
        }
        // Unlike the bitmap pool, the array pool and memory cache are always sized from the
        // calculator, with no check for a zero size.
        if (arrayPool == null) {
            arrayPool = new SizedArrayPool(memorySizeCalculator.getArrayPoolSize());
        }
        if (memoryCache == null) {
            memoryCache = new SizedMemoryCache(memorySizeCalculator.getMemoryCacheSize());
        }
        if (diskCacheFactory == null) {
            diskCacheFactory = new DefaultDiskCacheFactory(context);
        }
        // A supplied engine is used as is, so the memory cache, disk cache factory and executors
        // above reach only a default engine; the extra unlimited source executor is created only
        // here.
        if (engine == null) {
            engine = new Engine(memoryCache, diskCacheFactory, diskCacheExecutor, sourceExecutor,
                    TaskExecutor.newUnlimitedSourceExecutor(), animationExecutor, isActiveResourceRetentionAllowed);
        }
        List<RequestListener<Object>> listeners = this.defaultRequestListeners;
        if (listeners == null) {
            // A null list becomes an empty list. A given list is wrapped read-only, and because
            // unmodifiableList returns a view, later changes to the caller's list still show
            // through.
            this.defaultRequestListeners = Collections.emptyList();
        } else {
            this.defaultRequestListeners = Collections.unmodifiableList(listeners);
        }
        GlideExperiments experiments = requestOptionsFactoryBuilder.build();
        // requestManagerFactory may still be null here, and it is passed unchanged to
        // RequestManagerRetriever.
        RequestManagerRetriever requestManagerRetriever = new RequestManagerRetriever(requestManagerFactory);
        // transitionOptions is passed as the builder's own mutable map, not a copy.
        return new Glide(context, engine, memoryCache, bitmapPool, arrayPool, requestManagerRetriever,
                connectivityMonitorFactory, logLevel, defaultRequestOptionsFactory, transitionOptions,
                this.defaultRequestListeners, manifestModules, annotationGeneratedModule, experiments);
    }

    /** Sets the {@link BitmapPool} for the current {@link Glide} */
    // Public API.
    public GlideBuilder setBitmapPool(BitmapPool bitmapPool) {
        // A pool set here skips the size-based choice in build.
        this.bitmapPool = bitmapPool;
        return this;
    }

    /** Sets the {@link MemoryCache} for the current {@link Glide} */
    public GlideBuilder setMemoryCache(MemoryCache memoryCache) {
        this.memoryCache = memoryCache;
        return this;
    }

    void setRequestManagerFactory(@Nullable RequestManagerRetriever.RequestManagerFactory factory) {
        requestManagerFactory = factory;
    }

    public static final class c_2 {
    }

    static final class b_2 {
    }
}
