/*
 * Renders a row of third-party login icons from LoginTypeEntity items, whose logo may be an Int
 * drawable resource or a String image path. A String logo is turned into a URL by
 * StringUtil.getImageUrl and loaded through Loader, with a bundled mipmap chosen by loginTypeId as
 * the fallback drawable. Tapping an icon passes the item's loginTypeId to onItemClick. The
 * lastLoginType marker is shown only on the item whose loginTypeId equals the Int stored in MMKV
 * under "login_type".
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.entity.LoginTypeEntity
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.visible

class LoginThirdTypeAdapter(
    data: List<LoginTypeEntity>,
    private val onItemClick: (Int) -> Unit
) : BaseQuickAdapter<LoginTypeEntity, BaseViewHolder>(R.layout.item_login_third_type, data) {

    override fun convert(holder: BaseViewHolder?, item: LoginTypeEntity?) {
        if (holder == null || item == null) return
        holder.getImageView(R.id.bgImage)?.apply {
            // Matching is on the runtime type: `is String?` also matches null, and the blank check
            // below then skips loading. A logo of any other type sets no image.
            when (val logoUrl = item.logo) {
                is Int -> {
                    setImageResource(logoUrl)
                }

                is String? -> {
                    if (!logoUrl.isNullOrBlank()) {
                        val url: String = StringUtil.getImageUrl(item.logo as String? ?: "", "")
                        // The fallback depends on the login type; types without a case here get
                        // null, so Loader is given no fallback drawable.
                        val defailt = when (item.loginTypeId) {
                            Constants.LoginType.Phone.value ->
                                mContext.resources.getDrawable(R.mipmap.login_type_phone)


                            Constants.LoginType.Email.value ->
                                mContext.resources.getDrawable(R.mipmap.login_type_email)


                            Constants.LoginType.Line.value ->
                                mContext.resources.getDrawable(R.mipmap.login_type_line)

                            Constants.LoginType.Twitter.value ->
                                mContext.resources.getDrawable(R.mipmap.login_type_twiiter)


                            Constants.LoginType.TikTok.value ->
                                mContext.resources.getDrawable(R.mipmap.login_type_tiktok)

                            else -> null
                        }
                        Loader.load(url, this, null, 0, defailt)
                    }
                }
            }
            setOnClickListener {
                onItemClick(item.loginTypeId)
            }
        }
        // Read once per bound row, so the marker follows whatever value is stored in MMKV at bind
        // time.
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
