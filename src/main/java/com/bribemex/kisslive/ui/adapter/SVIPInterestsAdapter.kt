/*
 * Shows each SVIP privilege as a titled image in a list row. Tapping a row opens the SVIP details
 * screen, passing the adapter's sVipId together with the clicked privilege's id.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.resp.SvipPrivileges
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder

class SVIPInterestsAdapter(data: MutableList<SvipPrivileges>, val sVipId: Int)
    : BaseQuickAdapter<SvipPrivileges, BaseViewHolder>(R.layout.item_s_vip_interests, data) {
    override fun convert(holder: BaseViewHolder?, item: SvipPrivileges?) {
        if (holder == null || item == null) {
            return
        }
        holder.setText(R.id.title, item.name)
        holder.getImageView(R.id.image)?.let {
            it.loadUrlWithNoPlaceHolder(item.ownedImage, "_200x200_100_100")
        }

        holder.itemView.setOnClickListener {
            // Each click listener captures the item bound at that moment, so a recycled row always
            // navigates with its current privilege.
            Navigator.navToSVIPDetails(mContext, sVipId, item.id)
        }

    }
}
