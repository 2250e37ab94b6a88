/*
 * Receives upload progress and results for one local file and shows them in
 * DynamicPublishActivity. For a photo (isVideoCover false), each callback walks the adapter items,
 * casts each to PhotoWallEntity, updates every entry whose localPath equals path, and redraws that
 * row. For a video cover, a completed upload stores the uploaded file name and tries to delete the
 * cached cover file. Both completion paths then rerun checkCanPublish.
 */
package com.bribemex.kisslive.ui.activity

import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.model.PhotoWallEntity
import com.bribemex.kisslive.util.UploadUtil

class UploadImageCallback(
    private val isVideoCover: Boolean,
    private val activity: DynamicPublishActivity,
    private val path: String
) : UploadUtil.UploadCallback {
    override fun onError() {
        // Once the activity is finishing or destroyed, the result is dropped and no rows are
        // touched.
        if (activity.isFinishing || activity.isDestroyed) return
        if (!isVideoCover) {
            activity.adapter?.data?.forEachIndexed { index, any ->
                val entity = any as PhotoWallEntity
                if (entity.localPath == path) {
                    entity.uploadingState = 2//上传失败
                    activity.adapter?.notifyItemChanged(index)
                }
            }
        }
    }

    override fun onCompleted(bucketName: String, pathName: String) {

        if (activity.isFinishing || activity.isDestroyed) return
        if (!isVideoCover) {
            activity.adapter?.data?.forEachIndexed { index, any ->
                val entity = any as PhotoWallEntity
                if (entity.localPath == path) {
                    // Entries whose state is 0 keep that state, so this success is not applied to
                    // them.
                    if (entity.uploadingState != 0) {
                        entity.uploadingState = 3//上传成功
                        entity.imgPath =
                            pathName.substring(pathName.lastIndexOf("/") + 1, pathName.length)
                        activity.adapter?.notifyItemChanged(index)
                    }
                }
            }
        } else {
            activity.saveVideoCoverPath = pathName.substring(pathName.lastIndexOf("/") + 1, pathName.length)
            DebugLog.e("上传封面图", "saveVideoCoverPath = " + activity.saveVideoCoverPath)
            // The cached path is cleared only when deleteCacheFile reports success.
            if (activity.deleteCacheFile(activity.cacheVideoCoverPath))
                activity.cacheVideoCoverPath = ""
        }
        activity.checkCanPublish()
    }

    override fun onProgress(progress: Int) {
        // Progress for a video cover is ignored; only matching photo rows get the new value.
        if (!isVideoCover) {
            activity.adapter?.data?.forEachIndexed { index, any ->
                val entity = any as PhotoWallEntity
                if (entity.localPath == path) {
                    entity.progress = progress.toFloat()
                    activity.adapter?.notifyItemChanged(index)
                }
            }
        }
    }
}
