/*
 * Lets the user pick one entry from a vertical list of nationality filter entries. The list is
 * fetched from NativeDataHolder under "nearbyUserFilterNationalityList". If that value is absent
 * or not a List, no list is set up. A pick is passed to callback, when set, and the popup is then
 * dismissed.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.bean.resp.RespNearbyUserFilter
import com.bribemex.kisslive.ui.adapter.NationalityListViewAdapter

class NearbyUserNationalityPop(context: Context?) : CommonPopupWindow(context, R.layout.pop_nearby_user_nationality) {
    var callback: Callback? = null

    override fun initView() {
        (NativeDataHolder.removeData("nearbyUserFilterNationalityList") as? List<RespNearbyUserFilter.NearbyUserFilterEntity>)?.let {
            val recyclerView = contentView.findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            val adapter = NationalityListViewAdapter(it)
            recyclerView?.adapter = adapter
            // The position indexes the same list given to the adapter, so it[position] is the
            // tapped entry.
            adapter.setOnItemClickListener { _, view, position ->
                callback?.selectCallback(it[position])
                mInstance?.dismiss()
            }
        }
    }


    interface Callback {
        fun selectCallback(entity: RespNearbyUserFilter.NearbyUserFilterEntity)
    }

}
