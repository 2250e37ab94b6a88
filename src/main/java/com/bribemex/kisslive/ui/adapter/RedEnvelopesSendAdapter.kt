/*
 * Renders the list of red envelope configurations that can be sent. Each row gets an icon chosen
 * by its type code and a title picked for the app's current language.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.RedEnvelopesInfoEntity
import com.bribemex.kisslive.util.AppUtil

class RedEnvelopesSendAdapter(data: List<RedEnvelopesInfoEntity.RedEnvelopesConfigEntity>) :
    BaseQuickAdapter<RedEnvelopesInfoEntity.RedEnvelopesConfigEntity, BaseViewHolder>(
        R.layout.item_red_envelopes_send,
        data
    ) {
    override fun convert(
        helper: BaseViewHolder,
        item: RedEnvelopesInfoEntity.RedEnvelopesConfigEntity
    ) {
        // Only type codes "1" to "4" set an icon. Any other value leaves iconIv with whatever
        // image the view already holds.
        when (item.redEnvelopesType) {
            "1" -> helper.setImageResource(
                R.id.iconIv,
                R.mipmap.ic_red_envelopes_time
            )
            "2" -> helper.setImageResource(
                R.id.iconIv,
                R.mipmap.ic_red_envelopes_lucky
            )
            "3" -> helper.setImageResource(
                R.id.iconIv,
                R.mipmap.ic_red_envelopes_pwd
            )
            "4" -> helper.setImageResource(
                R.id.iconIv,
                R.mipmap.ic_red_envelopes_share
            )
        }
        // title is looked up with the current app language string as key, so each row shows the
        // entry for the active language.
        helper.setText(R.id.nameTv, item.title[AppUtil.getAppLanguageString()])
    }
}
