/*
 * Opens the image viewer on the activity's selected photos after a short pause, on the main
 * thread, but only if the calling coroutine has not been cancelled during that pause.
 */
package com.bribemex.kisslive.ui.activity

import com.draggable.library.extension.ImageViewerHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.loadAndShowPhotos(activity: DynamicPublishActivity,position:Int) {
    // Only real photos go to the viewer; the placeholder and videos are skipped
    val selectedPhotos = ArrayList<ImageViewerHelper.ImageInfo>()
    // If the adapter or its data is null, the list stays empty and the viewer is still opened with
    // no images.
    activity.adapter?.data?.forEach {
        if(it.isPlaceHolder.not() && !it.isVideo){
            selectedPhotos.add(ImageViewerHelper.ImageInfo(it.localPath))
        }
    }
    // Waits 150 ms before opening; position is passed through unchanged, so it indexes this
    // filtered list, not the adapter's data.
    delay(150L)
    if(isActive){
        withContext(Dispatchers.Main) {
            ImageViewerHelper.showImages(
                activity,
                null,
                null,
                selectedPhotos,
                position,
                false
            )
        }
    }
}
