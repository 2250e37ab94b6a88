// Stand-in for the image viewer's GlideHelper: tells whether Glide already holds an image on disk.
package com.draggable.library.extension.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class GlideHelper {
    private static final ExecutorService LOOKUP = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GlideHelper");
        thread.setDaemon(true);
        return thread;
    });

    private GlideHelper() {
    }

    /** Asks Glide for the url from its caches only; waits at most a second for the answer. */
    public static boolean imageIsInCache(Context context, String url) {
        Context app = context.getApplicationContext();
        Future<Boolean> lookup = LOOKUP.submit(() -> {
            FutureTarget<File> target = Glide.with(app).downloadOnly().load(url).onlyRetrieveFromCache(true).submit();
            try {
                return target.get() != null;
            } catch (ExecutionException e) {
                return false;
            } finally {
                Glide.with(app).clear(target);
            }
        });
        try {
            return lookup.get(1, TimeUnit.SECONDS);
        } catch (Exception e) {
            lookup.cancel(true);
            return false;
        }
    }
}
