package com.bribemex.kisslive.ui.view

import android.graphics.Bitmap
import com.bribemex.kisslive.app.AppApplication
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Suspends until the bitmap is loaded and sized to 136x136.
suspend fun loadThumbnail136(loadUrl: String) : Bitmap = withContext(Dispatchers.IO) {
    // get() blocks an IO thread, not the caller's, and may wait up to the 60000 timeout.
    Glide.with(AppApplication.mContext)
        .asBitmap()
        .load(loadUrl)
        .timeout(60000)
        .submit(136, 136)
        .get()
}
