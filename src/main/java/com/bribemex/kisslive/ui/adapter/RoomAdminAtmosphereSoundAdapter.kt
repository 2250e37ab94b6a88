/*
 * Shows each atmosphere sound as a name and an icon loaded with the size suffix "_200x200_0_100".
 * A null icon URL or name falls back to an empty string.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.RespAtmosphereSound
import com.bribemex.kisslive.util.loadUrlWithSize

class RoomAdminAtmosphereSoundAdapter(data: MutableList<RespAtmosphereSound>) :
    BaseQuickAdapter<RespAtmosphereSound, BaseViewHolder>(R.layout.item_admin_custom_more, data) {
    override fun convert(helper: BaseViewHolder?, item: RespAtmosphereSound?) {
        helper?.getImageView(R.id.iconIv)?.loadUrlWithSize(item?.iconUrl ?: "", "_200x200_0_100")
        helper?.setText(R.id.nameTv, item?.name ?: "")
    }
}
