/*
 * Opens the full-screen image viewer for profile photos after a short delay, inside a coroutine
 * that the activity can cancel. Each item is converted to an image URL. The viewer opens only if
 * the scope is still active after 150 ms, and the activity's job reference is then cleared.
 */
package com.bribemex.kisslive.ui.activity

import android.view.View
import com.draggable.library.extension.ImageViewerHelper
import com.bribemex.kisslive.util.StringUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * 显示图片
 *
 * @param activity 个人页面
 * @param items 图片
 * @param selectList 图片对应的视图
 * @param position 点击图片的位置
 */
internal suspend fun CoroutineScope.showPreviewDelayed(
    activity: ProfileActivity,
    items: List<String?>?,
    selectList: List<View>,
    position: Int
) {
    try {
        val list: MutableList<ImageViewerHelper.ImageInfo> = ArrayList<ImageViewerHelper.ImageInfo>()
        // A null items list gives an empty image list, but the viewer is still opened.
        if (null != items) {
            for (i in items.indices) {
                val url = StringUtil.getImageUrl(items.get(i), "")
                list.add(
                    ImageViewerHelper.ImageInfo(
                        url
                    )
                )
            }
        }
        // If the job is cancelled during this wait, delay throws CancellationException, and the
        // catch below takes it as well.
        delay(150)
        if (isActive) {
            // Opens on any profile, the logged-in user's own or another user's.
            ImageViewerHelper.showImages(
                activity,
                activity.user?.identityId ?: "",
                selectList, list, position, false
            )
            // job is cleared only on this path, so a cancelled or failed run leaves it set.
            activity.job = null
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
