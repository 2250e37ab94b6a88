/*
 * Requests the device location through LocationHelper, with permission handling, and shows the
 * result on the activity's location button. On success it stores the coordinates on the activity
 * and picks a place name into locationText. When a name is found, the button gets the has-location
 * look and the delete icon is shown. When no name is found, or the request fails, a can't-locate
 * toast appears, the default button look is restored and the delete icon is hidden. Every UI
 * change is posted to the location button, so nothing visible happens if that view is missing.
 */
package com.bribemex.kisslive.ui.activity

import android.content.res.ColorStateList
import android.graphics.Color
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.util.LocationHelper
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.google.android.material.button.MaterialButton

internal fun requestLocation(activity: DynamicPublishActivity) {
    LocationHelper.requestLocationWithPermission(activity) { result ->
        result.onSuccess { address ->
            activity.saveLongitude = address.longitude
            activity.saveLatitude = address.latitude
            // Prefer the locality, fall back to the admin area
            when {
                // A locality wins; for example, an address with a blank locality but the admin
                // area filled shows the admin area instead.
                !address.locality.isNullOrBlank() -> {
                    activity.locationText = address.locality
                }

                !address.adminArea.isNullOrBlank() -> {
                    activity.locationText = address.adminArea
                }

                else -> {
                    // An empty string here routes the code below to the default-look branch.
                    activity.locationText = ""
                }
            }
            if (activity.locationText.isNotBlank())
                // The button is looked up again inside the posted block, and the block runs later
                // on the view's thread.
                activity.findViewById<MaterialButton>(R.id.location)?.post {
                    activity.findViewById<MaterialButton>(R.id.location)?.let {
                        it.text = activity.locationText
                        it.icon = ContextCompat.getDrawable(
                            activity, R.mipmap.has_location_icon
                        )
                        // Blue background with white text marks a location as set; the default
                        // branches restore the grey look.
                        it.backgroundTintList = ColorStateList.valueOf(
                            Color.parseColor("#25BAFF")
                        )
                        it.setTextColor(
                            ColorStateList.valueOf(
                                Color.parseColor("#ffffff")
                            )
                        )
                    }

                    // The delete icon is shown only once a place name is displayed.
                    activity.findViewById<AppCompatImageView>(R.id.del_location)?.visible()
                } else {
                activity.findViewById<MaterialButton>(R.id.location)?.post {
                    toastNow(activity.getString(R.string.dynamic_publish_cant_locate))
                    activity.findViewById<MaterialButton>(R.id.location)?.let {
                        it.text = activity.getString(R.string.dynamic_where_are_you
                        )
                        it.icon = ContextCompat.getDrawable(
                            activity, R.mipmap.location_icon
                        )
                        it.backgroundTintList = ColorStateList.valueOf(
                            Color.parseColor("#EFF2F6")
                        )
                        it.setTextColor(
                            ColorStateList.valueOf(
                                Color.parseColor("#ff7d7d7d")
                            )
                        )
                    }
                    activity.findViewById<AppCompatImageView>(R.id.del_location)?.gone()
                }
            }
        }
        // Failure does not touch saveLongitude or saveLatitude, so any values from an earlier
        // success remain.
        result.onFailure { error ->
            activity.findViewById<MaterialButton>(R.id.location)?.post {
                toastNow(
                    activity.getString(R.string.dynamic_publish_cant_locate
                    )
                )
                activity.findViewById<MaterialButton>(R.id.location)?.let {
                    it.text = activity.getString(R.string.dynamic_where_are_you
                    )
                    it.icon = ContextCompat.getDrawable(activity, R.mipmap.location_icon)
                    it.backgroundTintList = ColorStateList.valueOf(
                        Color.parseColor("#EFF2F6")
                    )
                    it.setTextColor(
                        ColorStateList.valueOf(
                            Color.parseColor("#ff7d7d7d")
                        )
                    )
                }
                activity.findViewById<AppCompatImageView>(R.id.del_location)?.gone()
                // This reset runs inside the posted block, so locationText is cleared only when
                // the location button exists.
                activity.locationText = ""
                DebugLog.e(
                    "定位服务", "失败"
                )
            }
        }
    }
}
