/*
 * Builds the larger login buttons, each made of a background image, a logo, a name and a last-used
 * marker, from LoginTypeEntity items. Both background and logo accept an Int resource or a String
 * image path. Int backgrounds are decoded by ImageUtil.decodeBitmapConsideringSize at the image
 * view's size, while String ones are loaded by Loader over a bundled per-type fallback bitmap.
 * Tapping the background passes loginTypeId to onItemClick. The name text and the marker are bound
 * inside the loginLogo block, so they are set only when that view is found. The marker appears
 * only on the item whose loginTypeId matches the Int stored in MMKV under "login_type".
 */
package com.bribemex.kisslive.ui.adapter

import android.graphics.drawable.BitmapDrawable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.entity.LoginTypeEntity
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.visible

class LoginTypeAdapter(
    data: List<LoginTypeEntity>,
    private val onItemClick: (Int) -> Unit

) :
    BaseQuickAdapter<LoginTypeEntity, BaseViewHolder>(R.layout.item_login_type, data) {

    override fun convert(holder: BaseViewHolder?, item: LoginTypeEntity?) {
        if (holder == null || item == null) return
        holder.getImageView(R.id.bgImage)?.apply {
            when (val bg = item.background) {
                is Int -> {
                    // width and height are read from bgImage at bind time, so they are 0 if the
                    // view has not been measured yet.
                    setImageBitmap(
                        ImageUtil.decodeBitmapConsideringSize(
                            mContext.resources,
                            bg,
                            width,
                            height
                        )
                    )
                }

                is String? -> {
                    if (!bg.isNullOrBlank()) {
                        val url: String = StringUtil.getImageUrl(item.background as String? ?: "", "")
                        // Unlike the logo fallback below, every login type gets a background
                        // fallback: types without their own case fall to bg_login_b. Each fallback
                        // is decoded at the view's current size and wrapped as a BitmapDrawable to
                        // pass to Loader.
                        val defailt = when (item.loginTypeId) {
                            Constants.LoginType.Google.value ->
                                BitmapDrawable(
                                    ImageUtil.decodeBitmapConsideringSize(
                                        mContext.resources,
                                        R.mipmap.bg_login_google,
                                        width,
                                        height
                                    )
                                )


                            Constants.LoginType.FaceBook.value ->
                                BitmapDrawable(
                                    ImageUtil.decodeBitmapConsideringSize(
                                        mContext.resources,
                                        R.mipmap.bg_login_fb,
                                        width,
                                        height
                                    )
                                )

                            Constants.LoginType.Twitter.value ->
                                BitmapDrawable(
                                    ImageUtil.decodeBitmapConsideringSize(
                                        mContext.resources,
                                        R.mipmap.bg_login_x,
                                        width,
                                        height
                                    )
                                )


                            Constants.LoginType.Email.value ->
                                BitmapDrawable(
                                    ImageUtil.decodeBitmapConsideringSize(
                                        mContext.resources,
                                        R.mipmap.bg_login_mail,
                                        width,
                                        height
                                    )
                                )

                            Constants.LoginType.Phone.value ->
                                BitmapDrawable(
                                    ImageUtil.decodeBitmapConsideringSize(
                                        mContext.resources,
                                        R.mipmap.bg_login_mobile,
                                        width,
                                        height
                                    )
                                )


                            Constants.LoginType.TikTok.value ->
                                BitmapDrawable(
                                    ImageUtil.decodeBitmapConsideringSize(
                                        mContext.resources,
                                        R.mipmap.login_bg_tiktok,
                                        width,
                                        height
                                    )
                                )


                            else ->
                                BitmapDrawable(
                                    ImageUtil.decodeBitmapConsideringSize(
                                        mContext.resources,
                                        R.mipmap.bg_login_b,
                                        width,
                                        height
                                    )
                                )
                        }
                        Loader.load(url, this, null, 0, defailt)
                    }
                }
            }
            // Only the background view is clickable here; the logo and name carry no listener of
            // their own.
            setOnClickListener { onItemClick(item.loginTypeId) }
        }


        holder.getImageView(R.id.loginLogo)?.apply {
            // Same dispatch as the background: an Int is set directly as a resource, and a
            // non-blank String is resolved to a URL and loaded.
            when (val logoUrl = item.logo) {
                is Int -> {
                    setImageResource(logoUrl)
                }

                is String? -> {
                    if (!logoUrl.isNullOrBlank()) {
                        val url: String = StringUtil.getImageUrl(item.logo as String? ?: "", "")
                        // Login types without a case here, Line among them, get null, so no
                        // fallback is shown while the logo loads or if it fails.
                        val defailt = when (item.loginTypeId) {
                            Constants.LoginType.Twitter.value ->
                                mContext.resources.getDrawable(R.mipmap.login_icon_x)

                            Constants.LoginType.Email.value ->
                                mContext.resources.getDrawable(R.mipmap.login_icon_mail)

                            Constants.LoginType.Phone.value ->
                                mContext.resources.getDrawable(R.mipmap.login_icon_mobile)

                            Constants.LoginType.TikTok.value ->
                                mContext.resources.getDrawable(R.mipmap.tiktok_login_icon)

                            Constants.LoginType.Google.value ->
                                mContext.resources.getDrawable(R.mipmap.login_icon_google)

                            Constants.LoginType.FaceBook.value ->
                                mContext.resources.getDrawable(R.mipmap.login_icon_fb)

                            else -> null
                        }
                        Loader.load(url, this, null, 0, defailt)


                    }
                }
            }
            // This and the marker below sit inside the loginLogo apply block, so if loginLogo is
            // missing from the layout neither the name nor the marker is bound.
            holder.getTextView(R.id.loginName)?.apply {
                // A null name shows as empty text, so a recycled row does not keep the previous
                // item's name.
                text = (item.name ?: "")
            }
            // Compared with loginTypeId as Int? against Int, so a missing stored value matches no
            // item and every marker is hidden.
            val lastLoginInfoType =
                MMKVUtil.instance.decodePrimitive("login_type", Int::class.java)
            holder.getImageView(R.id.lastLoginType)?.apply {
                if (lastLoginInfoType == item.loginTypeId) {
                    visible(this)
                } else {
                    gone(this)
                }
            }
        }
    }
}
