/*
 * Shows a bottom dialog listing the strings passed under "data". A tap on a row reports that
 * string and dismisses, and Cancel reports the cancel string resource and dismisses. The row at
 * the setSelected index is drawn in the theme color. onDismiss clears the listener and adapter, so
 * no selection is reported after dismissal.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout

@Layout(R.layout.dialog_common_filter)
class CommonFilterDialog : BaseBottomAnimDialog() {

    private var listener: OnSelectListener? = null
    private var adapter: ItemAdapter? = null
    /**
     * -1 highlights no row; must be set before rows bind to take effect.
     */
    private var selected: Int = -1
    override fun init() {
        arguments?.let {
            // The "data" list is required; a missing key throws here.
            val data = it.getStringArrayList("data")!!
            adapter = ItemAdapter(data, R.layout.item_common_filter)
            getView()?.findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager =
                LinearLayoutManager(context)
            getView()?.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        }

        getView()?.findViewById<TextView>(R.id.cancelTv)?.setOnClickListener {
            // Cancel is reported as the localized cancel text rather than as a separate callback.
            listener?.onSelect(resources.getString(R.string.cancel))
            dismissAllowingStateLoss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        adapter?.let {
            adapter = null
        }
        listener?.let {
            listener = null
        }
    }

    fun setListener(listener: OnSelectListener) {
        this.listener = listener
    }


    fun setSelected(selected: Int): CommonFilterDialog {
        this.selected = selected
        return this
    }

    interface OnSelectListener {
        fun onSelect(c: String)
    }


    private inner class ItemAdapter(data: List<String>, layoutId: Int) :
        BaseQuickAdapter<String, BaseViewHolder>(layoutId, data) {
        override fun convert(helper: BaseViewHolder, item: String?) {
            helper.setText(R.id.titleTv, item)
            val titleTv = helper.getView<TextView>(R.id.titleTv)
            // The row's original text colors are cached in the view's tag on first bind, so a
            // recycled row that was highlighted can be restored to its default colors.
            val defaultColors = titleTv.getTag(R.id.titleTv) as? ColorStateList
                ?: titleTv.textColors.also { titleTv.setTag(R.id.titleTv, it) }
            if (helper.layoutPosition == selected) {
                helper.setTextColor(
                    R.id.titleTv,
                    resources.getColor(R.color.app_theme_color)
                )
            } else {
                titleTv.setTextColor(defaultColors)
            }
            // The divider is hidden only on the last row.
            helper.getView<View>(R.id.lineView).visibility =
                if (helper.layoutPosition < itemCount - 1) View.VISIBLE else View.GONE
            helper.itemView.setOnClickListener {
                listener?.let {
                    // The reported value is looked up by the row's current layout position at
                    // click time.
                    it.onSelect(data[helper.layoutPosition])
                }
                dismissAllowingStateLoss()
            }
        }


    }
}
