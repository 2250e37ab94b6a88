/*
 * Appends the path of each file the user picked to the shared paths list, then passes the whole
 * list, including any earlier entries, to the activity's compress step.
 */
package com.bribemex.kisslive.ui.activity

import cn.dranovel.other.utils.OtherTools
import java.io.File

class PhotoSelectCallback(
    private val paths: ArrayList<String>,
    private val activity: DynamicPublishActivity
) : OtherTools.IParseUserSelectedPhotoCallback {
    override fun onUserSelectedPhoto(photoFileList: List<File>) {
        photoFileList.forEach {
            paths.add(it.path)
        }
        activity.compress(paths)
    }
}
