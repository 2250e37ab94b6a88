/*
 * Wraps an inflated edit field with a live counter that reads "length/max", turns the field text
 * and the counter's number red once the text passes the maximum, and reports through LegalListener
 * whether the input is acceptable. initView inflates the layout and reads four styled attributes:
 * background, bottom margin, maximum and a multi-line flag. For multi-line use it also re-lays out
 * the field and pins the counter. It then attaches a TextWatcher so every edit runs
 * updateNumberTv. The same over-limit test backs isSpill, which callers can poll instead of
 * listening.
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
import kotlinx.android.synthetic.main.layout_custom_edit_view.view.*

class RoomEditView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseRelativeLayout(context, attrs, defStyleAttr) {

    // Reused for every counter update; it is cleared first so old text and spans don't pile up.
    private lateinit var spannableStringBuilder: SpannableStringBuilder
    private lateinit var foregroundColorSpan: ForegroundColorSpan
    private var errorColor: Int = 0
    // Stays 0 when no attributes are given, so any non-empty text then counts as over the limit.
    private var maxValue = 0
    // When false, empty text is reported as not legal even though it is within the maximum.
    var allowEmpty = true

    interface LegalListener {
        fun onInputLegal(legal: Boolean)
    }

    var legalListener: LegalListener? = null

    override fun initView() {
        View.inflate(context, R.layout.layout_custom_edit_view, this)
        spannableStringBuilder = SpannableStringBuilder()
        foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#ff574d"))
        errorColor = Color.parseColor("#ff574d")
        attrs?.let {
            val typedArray = context?.obtainStyledAttributes(it, R.styleable.RoomEditView)
            // Attribute index 2; 15 when absent.
            maxValue = typedArray?.getInt(2, 15) ?: 15
            val multipleLine: Boolean = typedArray?.getBoolean(3, false) ?: false
            if (multipleLine) {
                // Index 1; with no bottom margin the field's bottom padding grows from 11dp to
                // 22dp below.
                val bottomMargin = typedArray?.getDimensionPixelSize(1, 0) ?: 0
                val lp = editText.layoutParams as ConstraintLayout.LayoutParams
                lp.bottomMargin = bottomMargin
                editText.layoutParams = lp
                editText.setPadding(ViewUtil.convertDIP2PX(context, 6), ViewUtil.convertDIP2PX(context, 11),
                        ViewUtil.convertDIP2PX(context, 6), ViewUtil.convertDIP2PX(context, if (bottomMargin > 0) 11 else 22))
                editText.gravity = Gravity.START or Gravity.TOP
                editText.isSingleLine = false

                // Pin the counter to the bottom-right corner of the parent
                val numberLp = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                numberLp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                numberLp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                numberLp.bottomMargin = ViewUtil.convertDIP2PX(context, 6)
                numberLp.rightMargin = ViewUtil.convertDIP2PX(context, 6)
                numberTv.layoutParams = numberLp
            }
            // Index 0 replaces the field's background; an unset drawable gives null, which removes
            // the background.
            val background = typedArray?.getDrawable(0)
            editText?.background = background
            // Recycled only after all attribute reads are done.
            typedArray?.recycle()
        }

        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                updateNumberTv()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
        // Initial run so the counter shows the current count, 0/max for an empty field, before any
        // edit.
        updateNumberTv()
    }

    private fun updateNumberTv() {
        if (spannableStringBuilder.isNotEmpty()) spannableStringBuilder.clear()

        val length = editText.text.length
        val numberStr = "$length/$maxValue"
        spannableStringBuilder.append(numberStr)
        if (length > maxValue) {
            // Only the count before the slash is colored: for "17/15" indexOf gives 2, so the span
            // covers "17".
            spannableStringBuilder.setSpan(foregroundColorSpan, 0, numberStr.indexOf("/"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            editText.setTextColor(errorColor)
            legalListener?.onInputLegal(false)
        } else {
            editText.setTextColor(resources.getColor(R.color.app_black))
            // Legal unless empty text is forbidden and the field is empty: allowEmpty false with
            // length 0 gives false, while length 5 of 15 gives true.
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

    // Same test as the red state in updateNumberTv, evaluated on demand from the current text.
    fun isSpill() = getTextLength() > maxValue
}
