package com.bribemex.kisslive.ui.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Input of a new identity id (the pretty number a bag item gives): takes at most the set number
 * of characters and reports the id once that many have been typed, and each edit that leaves it
 * shorter.
 */
class IdentityIdInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var maxLength = 6
    private var onInputComplete: ((String) -> Unit)? = null
    private var onInputNotComplete: (() -> Unit)? = null

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString().orEmpty()
                if (text.length == maxLength) {
                    onInputComplete?.invoke(text)
                } else {
                    onInputNotComplete?.invoke()
                }
            }
        })
    }

    fun setMaxLengthNew(length: Int) {
        maxLength = length
        filters = arrayOf(InputFilter.LengthFilter(length))
    }

    fun setOnInputComplete(listener: (String) -> Unit) {
        onInputComplete = listener
    }

    fun setOnInputNotComplete(listener: () -> Unit) {
        onInputNotComplete = listener
    }
}
