/*
 * Supplies the banner page layout and loads each page's URL string into its image view.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.google.android.material.R
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class SVIPDetailsTopAdapter : BaseBannerAdapter<String>() {
    override fun getLayoutId(viewType: Int): Int {
        return com.bribemex.kisslive.R.layout.item_s_vip_deatils_top_banner
    }

    override fun bindData(
        holder: BaseViewHolder<String>,
        data: String,
        position: Int,
        pageSize: Int
    ) {
        // R.id.image resolves through the imported Material library R class, while the layout id
        // above is named through the app's full package.
        holder.findViewById<View>(R.id.image).loadUrlWithNoPlaceHolder(data, "_200x200_100_100")
    }
}
