/*
 * Lets the user pick a price entry from a vertical list, with the default entry highlighted.
 * initView takes the list from "dress_price_list" and the default id from "dress_price_default". A
 * tap highlights the row and waits 200 ms in the activity's lifecycle scope. Then, on the main
 * thread, it reports the entity to listener and dismisses the popup.
 */
package com.bribemex.kisslive.ui.widget.pop

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.DressPriceEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.ui.adapter.DressDayAdapter
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil.launchIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class DressDaySelectPop(val activity: FragmentActivity?) :
    CommonPopupWindow(activity, R.layout.pop_dress_day) {

    /**
     * Read after the delay, so a listener swapped during those 200 ms receives the choice. A null
     * listener means the tap only dismisses.
     */
    private var listener: OnItemSelectedListener? = null

    fun setListener(listener: OnItemSelectedListener?) {
        this.listener = listener
    }

    interface OnItemSelectedListener {
        fun onItemSelected(entity: DressPriceEntity)
    }

    override fun initView() {

        // Both hard casts throw if an entry is missing or has a different type.
        val data = NativeDataHolder.removeData("dress_price_list") as ArrayList<DressPriceEntity>
        val defaultId = NativeDataHolder.removeData("dress_price_default") as String

        val dayAdapter = DressDayAdapter(data)

        dayAdapter.setOnItemClickListener { _, _, position ->
            dayAdapter.notifySingle(position)
            // With a null activity nothing is launched, so the tap only highlights and the popup
            // stays open.
            activity?.lifecycleScope?.launchIO {
                // Keeps the new highlight visible for 200 ms before the popup closes.
                delay(200)
                withContext(Dispatchers.Main){
                    listener?.onItemSelected(dayAdapter.data[position])
                    popupWindow.dismiss()
                }
            }

        }
        val daysRv = contentView.findViewById<RecyclerView>(R.id.daysRv)
        daysRv?.apply {
            layoutManager = LinearLayoutManager(this@DressDaySelectPop.context, RecyclerView.VERTICAL, false)
            adapter = dayAdapter
        }
        ViewUtil.setNoFlash(daysRv)

        // Highlights the first entry whose priceId equals defaultId; if none matches, no row is
        // highlighted. The return leaves initView itself, not just forEach, and nothing follows
        // it.
        data.forEach {
            if (defaultId == it.priceId) {
                dayAdapter.notifySingle(data.indexOf(it))
                return
            }
        }
    }
}
