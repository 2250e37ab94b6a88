/*
 * Shows a list of options as stacked buttons in a dialog and hands the tapped option to a
 * callback. The Builder fills the options list and the listener on one dialog instance. init later
 * builds the RecyclerView adapter from a copy of that list, so the options have to be set before
 * init runs. A tap first invokes the listener and then dismisses the dialog. onStart sizes the
 * window, and the adapter picks each button's text and colors from the item's obj, which is either
 * a CommonItemData or a plain String.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.util.ViewUtil
import com.google.android.material.button.MaterialButton

@Layout(R.layout.common_bottom_options_select_dialog)
class CommonBottomOptionsSelectDialog : BaseBottomAnimDialog() {

    companion object {

        /**
         * The item type key registered by the adapter and matched in convert; an option must carry
         * this itemType to be drawn as a text button.
         */
        var TEXT_TYPE = 0
    }

    private var options: List<MultiItemEntity> = emptyList()
    private var onOptionSelected: ((MultiItemEntity) -> Unit)? = null

    override fun init() {


        view?.findViewById<RecyclerView>(R.id.common_recycler)?.run {
            layoutManager = LinearLayoutManager(context)
        }

        view?.findViewById<RecyclerView>(R.id.common_recycler)?.run {
            // The adapter gets a mutable copy of options, so reassigning the options field
            // afterwards does not change the rows already shown.
            adapter = CommonItemAdapter(options.toMutableList()).apply {
                setOnItemClickListener { adapter, _, position ->
                    onOptionSelected?.invoke(adapter?.data?.get(position) as MultiItemEntity)
                    this@CommonBottomOptionsSelectDialog.dismissAllowingStateLoss()
                }
            }
        }

        //item decoration
        view?.findViewById<RecyclerView>(R.id.common_recycler)?.let {

            // RecyclerView adds up the offsets of all its decorations, so adding a second one when
            // init runs again on the same view would double the gap between rows.
            if(it.itemDecorationCount == 0) {
                view?.findViewById<RecyclerView>(R.id.common_recycler)
                    ?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(
                            outRect: Rect,
                            view: View,
                            parent: RecyclerView,
                            state: RecyclerView.State
                        ) {
                            super.getItemOffsets(outRect, view, parent, state)
                            // Every row except position 0 gets a 13dp top gap: three rows get 0,
                            // 13 and 13 dp.
                            if((view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition != 0) {
                                outRect.set(
                                    0, ScreenUtil.dip2px(13f),
                                    0, 0
                                )
                            }
                        }
                    })
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            val layoutParams = attributes
            val margin = ScreenUtil.dip2px(13f)
            // The window is the screen width minus one margin on each side. For example, if
            // dip2px(13f) returns 39 on a 1080-px screen, the width is 1080 - 78 = 1002.
            layoutParams.width = ViewUtil.getScreenWidth(requireContext()) - margin * 2
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.y = margin
            // The attributes are assigned back so that the window applies the changed size and
            // offset.
            attributes = layoutParams
        }
    }

    inner class CommonItemAdapter(data: MutableList<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
        init {
            addItemType(TEXT_TYPE, R.layout.common_options_text_item_layout)
        }

        /**
         * The row is bound by itemType first and then by the runtime type of obj.
         */
        override fun convert(holder: BaseViewHolder?, item: MultiItemEntity?) {
            holder?.apply {
                when (item?.itemType) {
                    TEXT_TYPE -> {
                        val textButton = getView<MaterialButton>(R.id.text_button)
                        val data = item?.obj
                        // For any other obj type the button keeps the text and colors of whatever
                        // row the holder showed before.
                        when(data) {
                            is CommonItemData -> {
                                textButton.text = data.text
                                if (data.selected) {
                                    // Color.parseColor throws on a string that is not a valid
                                    // color, so every color field must hold a form like #RRGGBB or
                                    // #AARRGGBB.
                                    textButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor(data.selectBackgroundTint))
                                    textButton.strokeColor = ColorStateList.valueOf(Color.parseColor(data.selectStrokeColor))
                                } else {
                                    textButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor(data.normalBackgroundTint))
                                    textButton.strokeColor = ColorStateList.valueOf(Color.parseColor(data.normalStrokeColor))
                                }
                            }

                            is String -> {
                                textButton.text = data
                                textButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                                textButton.strokeColor = ColorStateList.valueOf(Color.parseColor("#E3E7EE"))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every setter changes the same dialog instance, and build returns that instance, so two build
     * calls give the same dialog.
     */
    class Builder {
        private val dialog = CommonBottomOptionsSelectDialog()

        fun setOnSelectListener(listener: (MultiItemEntity) -> Unit): Builder {
            dialog.onOptionSelected = listener
            return this
        }

        fun setOptions(options: List<MultiItemEntity>): Builder {
            dialog.options = options
            return this
        }

        fun build(): CommonBottomOptionsSelectDialog {
            return dialog
        }
    }

    /**
     * @property text 按钮文本
     * @property normalBackgroundTint 正常背景色
     * @property selectBackgroundTint 选中背景色
     * @property normalStrokeColor 正常边框色
     * @property selectStrokeColor 选中边框色
     * @property selected 是否选中
     */
    data class CommonItemData(
        var text: String,
        var normalBackgroundTint: String = "#FFFFFF",
        var selectBackgroundTint: String = "#FFFFFF",
        var normalStrokeColor: String = "#E3E7EE",
        var selectStrokeColor: String = "#2896EE",
        var selected: Boolean = false,
        var isCancel: Boolean = false,
        var isConfirm: Boolean = false
    )
}
