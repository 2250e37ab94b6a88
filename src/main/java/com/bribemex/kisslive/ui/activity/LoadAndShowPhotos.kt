package com.bribemex.kisslive.ui.activity

import com.draggable.library.extension.a_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Waits 150 ms, then opens the viewer on the main thread with the chosen position, unless the
 * scope was cancelled meanwhile.
 */
private suspend fun CoroutineScope.loadAndShowPhotos(activity: DynamicPublishActivity,position:Int) {
    // Only real photos go to the viewer; the placeholder and videos are skipped
    val selectedPhotos = ArrayList<a_2.a_3>()
    // A null adapter or null data leaves the list empty.
    activity.adapter?.data?.forEach {
        if(it.isPlaceHolder.not() && !it.isVideo){
            selectedPhotos.add(a_2.a_3(it.localPath))
        }
    }
    delay(150L)
    if(isActive){
        withContext(Dispatchers.Main) {
            a_2.a.b(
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
