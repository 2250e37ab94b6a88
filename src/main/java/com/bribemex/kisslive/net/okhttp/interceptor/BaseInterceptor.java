/*
 * Shared helpers for the OkHttp interceptors. One reads the cache policy a request asks for from
 * its "KEY_HEADER_CACHE" header. The other looks up a stored response for a request directly in an
 * OkHttp Cache, using reflection on its internals. It computes the key with the private urlToKey
 * method, reads the private DiskLruCache field, and rebuilds the Response through the nested
 * Cache$Entry class. It works only while those members exist under these names in the OkHttp
 * library on the classpath.
 */
package com.bribemex.kisslive.net.okhttp.interceptor;

import android.text.TextUtils;

import com.bribemex.kisslive.net.okhttp.CacheType;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.cache.DiskLruCache;

import okio.Source;

public abstract class BaseInterceptor implements Interceptor {

    /**
     * Compares the trimmed text with each constant's trimmed toString; empty, null or unrecognised
     * text yields DEFAULT, as does a request without the header.
     */
    private static CacheType parse(String type) {
        if (TextUtils.isEmpty(type))
            return CacheType.DEFAULT;
        if (type.trim().equals(CacheType.CACHE_ELSE_NETWORK.toString().trim())) {
            return CacheType.CACHE_ELSE_NETWORK;
        } else if (type.trim().equals(CacheType.NETWORK_ELSE_CACHE.toString().trim())) {
            return CacheType.NETWORK_ELSE_CACHE;
        } else if (type.trim().equals(CacheType.FORCE_CACHE.toString().trim())) {
            return CacheType.FORCE_CACHE;
        } else if (type.trim().equals(CacheType.FORCE_NETWORK.toString().trim())) {
            return CacheType.FORCE_NETWORK;
        } else {
            return CacheType.DEFAULT;
        }
    }

    protected CacheType getRequestCacheType(Request request) {
        String cacheType = request.header("KEY_HEADER_CACHE");
        return parse(cacheType);
    }


    /**
     * 从缓存中读取Response
     *
     * @param cache
     * @param request
     * @return
     */
    protected Response getResponseByCache(Cache cache, Request request) {
        // Every reflective or IO failure is caught below, printed, and turned into null, so
        // callers treat an unreadable cache the same as a missing entry.
        Class cls = cache.getClass();
        DiskLruCache.Snapshot snapshot = null;
        try {
            Method method = cls.getDeclaredMethod("urlToKey", Request.class);
            method.setAccessible(true);
            String urlToKey = (String) method.invoke(cache, request);

            //获取内部的cache
            Field cacheFiled = cls.getDeclaredField("cache");
            cacheFiled.setAccessible(true); //赋予访问权限
            DiskLruCache diskLruCache = (DiskLruCache) cacheFiled.get(cache);

            if (TextUtils.isEmpty(urlToKey)) {
                return null;
            }

            // Returns null when no entry is stored under this key.
            snapshot = diskLruCache.get(urlToKey);
            if (snapshot == null) {
                return null;
            }
            // Stream 0 of an OkHttp cache entry holds its metadata (URL, status line, headers),
            // which the Cache$Entry constructor parses.
            Source source = snapshot.getSource(0);
            if (source == null) {
                return null;
            }
            Class cacheEntryClass = Class.forName("okhttp3.Cache$Entry");
            Constructor cacheConstructor = cacheEntryClass.getDeclaredConstructor(Source.class);
            if (cacheConstructor == null) {
                return null;
            }
            cacheConstructor.setAccessible(true);
            Object cacheEntry = cacheConstructor.newInstance(source);
            // Entry.response builds a Response whose body streams from the snapshot, so on success
            // the snapshot stays open and is owned by the returned response.
            Method responseMethod = cacheEntryClass.getMethod("response", DiskLruCache.Snapshot.class);
            if (responseMethod == null) {
                return null;
            }
            responseMethod.setAccessible(true);
            return (Response) responseMethod.invoke(cacheEntry, snapshot);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // Reached only after an exception was caught; closes the snapshot so the entry is not left
        // held open.
        if (snapshot != null) {
            snapshot.close();
        }
        return null;
    }

}
