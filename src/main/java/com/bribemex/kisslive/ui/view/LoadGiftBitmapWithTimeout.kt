/*
 * Blocks while Glide loads the ref's current URL as a 102 by 102 bitmap, giving up on the request
 * after its timeout and throwing.
 */
package com.bribemex.kisslive.ui.view

import android.graphics.Bitmap

import com.bribemex.kisslive.app.AppApplication

import com.bumptech.glide.Glide

import kotlin.jvm.internal.Ref

private class LoadGiftBitmapWithTimeout(
    private val loadUrl: Ref.ObjectRef<String>,
){
    fun load(): Bitmap {
        // 60 second timeout
        return Glide.with(AppApplication.mContext).asBitmap().load(loadUrl.element).timeout(3 * 20 * 1000).submit(102, 102).get()
    }
}
