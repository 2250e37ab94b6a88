/*
 * Acts on the option picked in a photo's menu: when delete is picked, it removes that position
 * from the activity's adapter, then has the activity adjust the add-photo holder and update the
 * album title.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.PhotoWallEntity
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog

class PhotoDeleteListener(var activity: ProfileSettingActivity,
                          var entity: PhotoWallEntity, var position: Int
) : CommonFilterDialog.OnSelectListener {
    override fun onSelect(what: String) {
        // The choice is compared with the localized delete string, so every other option is
        // ignored.
        if (what == activity.resources?.getString(R.string.delete)) {
            // An entity whose imgPath and localPath are both null or blank is not removed.
            if (entity.imgPath.isNullOrBlank() && entity.localPath.isNullOrBlank()) {
                return
            }

            activity.adapter?.remove(position)
            activity.tryAdjustPhotoAddHolder()
            activity.updateAlbumTitle()
        }
    }
}
