/*
 * Builds banner pages, one per SvipInfo. Each page shows how many privileges that level lists
 * against the total, above a three-column grid of the matching SvipPrivileges objects.
 */
package com.bribemex.kisslive.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.SvipInfo
import com.bribemex.kisslive.net.bean.resp.SvipPrivileges
import com.youth.banner.adapter.BannerAdapter

class SVIPBottomAdapter(
    var context: Context, var svipInfoList: List<SvipInfo>,
    var svipPrivilegesList: List<SvipPrivileges>
) :
    BannerAdapter<SvipInfo, SVIPBottomHolder>(svipInfoList) {


    override fun onBindView(holder: SVIPBottomHolder?, data: SvipInfo?, position: Int, size: Int) {
        // A position beyond svipInfoList, or an empty privilege list, leaves the page unbound.
        if (position >= svipInfoList.size) return
        if (svipPrivilegesList.isNullOrEmpty()) return
        holder?.bottomSubTitle?.text =
            "(${svipInfoList[position].privilegesIdList.size}/${svipPrivilegesList.size})"
        holder?.bottomList?.let {
            it.layoutManager = GridLayoutManager(it.context, 3)
            val list: MutableList<SvipPrivileges> = ArrayList()
            // Matches keep the order of svipPrivilegesList, not of the id list, so ids [3,1] put
            // privilege 1 in the grid before 3. An id listed twice adds its privilege twice.
            svipPrivilegesList.forEach { privileges ->
                svipInfoList[position].privilegesIdList.forEach { id ->
                    if (privileges.id == id)
                        list.add(privileges)
                }
            }
            // Each bind sets a new layout manager and adapter; a null data item passes id 0.
            it.adapter = SVIPInterestsAdapter(list, data?.id ?: 0)
        }

    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): SVIPBottomHolder {
        val view =
            LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_s_vip_bottom_banner, parent, false)
        return SVIPBottomHolder(view)
    }
}
