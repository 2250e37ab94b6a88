/*
 * Shows the prizes from a RespUseProp passed under the "data" argument, and dismisses at once when
 * it is missing. The prize list is passed to split with 3, and each non-null group becomes its own
 * RecyclerView added to recyclerLayout. Each grid uses the group's size as its span count, so a
 * shorter last group is laid out over fewer columns. The button only closes the dialog.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.bean.resp.RespUseProp
import com.bribemex.kisslive.ui.adapter.BagResultsAdapter
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.split

@Layout(R.layout.dialog_bag_rewards)
class BagRewardsDialog : BaseDialog() {

    override fun init() {
        val data = (arguments?.getSerializable("data") as RespUseProp?)
        if (data == null) {
            dismissAllowingStateLoss()
            return
        }

        //处理网格
        split(data.exResult.prizeList, 3)?.forEach {
            it?.run {
                requireView().findViewById<LinearLayout>(R.id.recyclerLayout).addView(
                    context?.let { ctx ->
                        RecyclerView(ctx).apply {
                            // Span count equals the group size; a group of 2 prizes gives a
                            // two-column row.
                            layoutManager = GridLayoutManager(
                                context, this@run.size, GridLayoutManager.VERTICAL, false
                            )
                            adapter = BagResultsAdapter(this@run)
                            overScrollMode = View.OVER_SCROLL_NEVER
                        }
                    }
                )
            }
        }

        requireView().findViewById<TouchDownTextView>(R.id.button)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
