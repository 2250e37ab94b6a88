/*
 * Blocks the caller while Glide fetches the ref's current URL as a 102 by 102 bitmap; a failed
 * load throws.
 */
package com.bribemex.kisslive.ui.view

import android.graphics.Bitmap

import com.bribemex.kisslive.app.AppApplication

import com.bumptech.glide.Glide

import kotlin.jvm.internal.Ref

private class LoadGiftBitmap5(
    private val loadUrl: Ref.ObjectRef<String>,
){
    fun load(): Bitmap {
        return Glide.with(AppApplication.mContext).asBitmap().load(loadUrl.element).submit(102, 102).get()
    }
}
