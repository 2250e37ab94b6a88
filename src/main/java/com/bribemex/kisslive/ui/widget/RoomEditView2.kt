/*
 * Gives the same counting, coloring and legality reporting as RoomEditView, but picks a
 * single-line or a multi-line layout at inflate time instead of reshaping one layout, and adds a
 * clear button. The multi-line flag at index 3 selects the layout. Without attributes the
 * single-line layout is inflated and maxValue stays 0. editText and numberTv exist only after one
 * of the inflate calls, so the watcher and the first updateNumberTv come after the attribute
 * block.
 */
package com.bribemex.kisslive.ui.widget

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout

import com.bribemex.kisslive.R
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.visible
import kotlinx.android.synthetic.main.layout_custom_edit_view2_single.view.*

class RoomEditView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseRelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var spannableStringBuilder: SpannableStringBuilder
    private lateinit var foregroundColorSpan: ForegroundColorSpan
    private var errorColor: Int = 0
    private var maxValue = 0
    var allowEmpty = true

    interface LegalListener {
        fun onInputLegal(legal: Boolean)
    }

    var legalListener: LegalListener? = null

    override fun initView() {
        spannableStringBuilder = SpannableStringBuilder()
        foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#ff574d"))
        errorColor = Color.parseColor("#ff574d")
        attrs?.let {
            val typedArray = context?.obtainStyledAttributes(it, R.styleable.RoomEditView)
            maxValue = typedArray?.getInt(2, 15) ?: 15
            val multipleLine: Boolean = typedArray?.getBoolean(3, false) ?: false
            if (multipleLine) {
                // Inflated before any editText access, since the field comes from whichever layout
                // is chosen here.
                View.inflate(context, R.layout.layout_custom_edit_view2_multi, this)
                val bottomMargin = typedArray?.getDimensionPixelSize(1, 0) ?: 0
                val lp = editText.layoutParams as ConstraintLayout.LayoutParams
                lp.bottomMargin = bottomMargin
                editText.layoutParams = lp
                // Bottom padding is 11dp when a bottom margin is set, otherwise 22dp.
                editText.setPadding(ViewUtil.convertDIP2PX(context, 6), ViewUtil.convertDIP2PX(context, 11),
                        ViewUtil.convertDIP2PX(context, 6), ViewUtil.convertDIP2PX(context, if (bottomMargin > 0) 11 else 22))
                editText.gravity = Gravity.START or Gravity.TOP
                editText.isSingleLine = false
            } else {
                View.inflate(context, R.layout.layout_custom_edit_view2_single, this)
            }
            val background = typedArray?.getDrawable(0)
            editText?.background = background
            typedArray?.recycle()
        } ?: View.inflate(context, R.layout.layout_custom_edit_view2_single, this)

        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                updateNumberTv()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
        updateNumberTv()
    }

    private fun updateNumberTv() {
        if (spannableStringBuilder.isNotEmpty()) spannableStringBuilder.clear()

        val length = editText.text.length
        val numberStr = "$length/$maxValue"
        spannableStringBuilder.append(numberStr)
        if (length > maxValue) {
            // The count before the slash is colored: "20/15" has the slash at index 2, so "20"
            // turns red.
            spannableStringBuilder.setSpan(foregroundColorSpan, 0, numberStr.indexOf("/"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            editText.setTextColor(errorColor)
            legalListener?.onInputLegal(false)
        } else {
            editText.setTextColor(resources.getColor(R.color.app_black))
            // Reports false only when allowEmpty is false and the field is empty; any length from
            // 1 to maxValue is legal.
            legalListener?.onInputLegal(!(!allowEmpty && length <= 0))
        }
        numberTv.text = spannableStringBuilder
    }

    var text: String
        get() = editText?.text?.toString() ?: ""
        set(text) {
            editText?.setText(text)
        }

    fun getEditTextView(): EditText? = editText

    fun getTextLength() = text.length

    // True exactly when updateNumberTv would show the red state.
    fun isSpill() = getTextLength() > maxValue

    // Shows the clear icon and wires it; setText("") passes through the TextWatcher, so the
    // counter and the legality listener update to the empty state.
    fun showClear(): Unit {
        clearIv?.visible()
        clearIv?.setOnClickListener {
            editText?.setText("")
        }

    }
}
