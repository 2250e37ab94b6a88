/*
 * Binds each share-channel key string to one row of item_share by setting an icon and a label from
 * that key. The key is compared in turn against the Constants.ShareType values, and the first
 * match decides both views. Brand rows use literal labels, while the other rows read localized
 * strings through the adapter's mContext.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.util.Constants

class ShareAdapter(data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_share, data) {
    /**
     * Branches are tested in order with plain string equality, so matching is case-sensitive, and
     * a key that matches none of them sets neither view.
     */
    override fun convert(helper: BaseViewHolder, item: String) {
        if (item == Constants.ShareType.FaceBook.value) {
            helper.setImageResource(R.id.logoIv, R.mipmap.ic_logo_facebook)
            helper.setText(R.id.descTv, "Facebook")
        } else if (item == Constants.ShareType.Ins.value) {
            helper.setImageResource(R.id.logoIv, R.mipmap.ic_logo_instagram)
            helper.setText(R.id.descTv, "Instagram")
        } else if (item == Constants.ShareType.Line.value) {
            helper.setImageResource(R.id.logoIv, R.mipmap.ic_logo_line)
            helper.setText(R.id.descTv, "Line")
        } else if (item == Constants.ShareType.Whats.value) {
            helper.setImageResource(R.id.logoIv, R.mipmap.ic_logo_whatsapp)
            helper.setText(R.id.descTv, "WhatsApp")
        } else if (item == Constants.ShareType.Sms.value) {
            helper.setImageResource(R.id.logoIv, R.mipmap.ic_sms)
            helper.setText(R.id.descTv, mContext.resources.getString(R.string.sms))
        } else if (item == Constants.ShareType.Friends.value || item == Constants.ShareType.IsSudInStation.value) {
            helper.setImageResource(R.id.logoIv, R.mipmap.ic_logo_friends)
            helper.setText(R.id.descTv, mContext.resources.getString(R.string.share_friends))
        } else if (item == Constants.ShareType.Copy.value) {
            helper.setImageResource(R.id.logoIv, R.mipmap.ic_logo_copy)
            helper.setText(R.id.descTv, mContext.resources.getString(R.string.share_copy))
        }else if (item == Constants.ShareType.dynamic.value) {
            helper.setImageResource(R.id.logoIv, R.mipmap.ic_share_dynamic)
            helper.setText(R.id.descTv, mContext.resources.getString(R.string.dynamic))
        }else if (item == Constants.ShareType.image.value) {
            helper.setImageResource(R.id.logoIv, R.mipmap.ic_download_image)
            helper.setText(R.id.descTv, mContext.resources.getString(R.string.save))
        }else if (item == Constants.ShareType.active.value) {
            helper.setImageResource(R.id.logoIv, R.mipmap.ic_share_dynamic)
            helper.setText(R.id.descTv, mContext.resources.getString(R.string.dynamic))
        }else if (item == Constants.ShareType.Twitter.value) {
            // This row is labeled with a fixed one-letter string rather than a string resource.
            helper.setImageResource(R.id.logoIv, R.mipmap.ic_logo_x)
            helper.setText(R.id.descTv, "X")
        }
    }


}
