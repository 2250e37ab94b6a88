/*
 * Binds each country row with its icon from countryIcon and its name from countryName, and a null
 * entity passes null to both.
 */
package com.bribemex.kisslive.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.CountryEntity
import com.bribemex.kisslive.util.load

class WorldCountryAdapter(data: List<CountryEntity>) : BaseQuickAdapter<CountryEntity,BaseViewHolder>(R.layout.item_world_country,data) {
    override fun convert(holder: BaseViewHolder?, entity: CountryEntity?) {
        (holder?.getView<ImageView>(R.id.ivIcon)).load(entity?.countryIcon)
        holder?.getView<TextView>(R.id.tvName)?.text = entity?.countryName
    }
}
