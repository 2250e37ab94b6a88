/*
 * Holds one shared media3 SimpleCache for ExoPlayer under the app cache directory, with
 * least-recently-used eviction. init must run before getCache. release closes the cache and clears
 * it so that a later init builds a new one.
 */
package com.bribemex.kisslive.util

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

@OptIn(UnstableApi::class)
object ExoPlayerCacheManager {
    private var simpleCache: SimpleCache? = null
    /**
     * 512 × 1024 × 1024 = 536,870,912 bytes; the evictor removes the oldest-used entries beyond
     * this.
     */
    private const val CACHE_SIZE = 512 * 1024 * 1024L // 512MB

    fun init(context: Context) {
        // Repeated init calls are no-ops while a cache exists.
        if (simpleCache == null) {
            val cacheDir = File(context.cacheDir, "exo_media_cache")
            val evictor = LeastRecentlyUsedCacheEvictor(CACHE_SIZE)
            val databaseProvider = StandaloneDatabaseProvider(context)
            simpleCache = SimpleCache(cacheDir, evictor, databaseProvider)
        }
    }

    fun getCache(): SimpleCache {
        // This throws IllegalStateException if called before init or after release.
        return checkNotNull(simpleCache) {
            "ExoPlayerCacheManager not initialized"
        }
    }

    fun release() {
        simpleCache?.release()
        // Clearing the field lets a later init create a fresh cache.
        simpleCache = null
    }
}
