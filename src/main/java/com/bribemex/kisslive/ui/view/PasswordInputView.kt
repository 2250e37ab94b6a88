package com.bribemex.kisslive.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.text.InputFilter
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView

/**
 * Password field with a show/hide toggle over an underline. Watchers hear every change of the
 * text; the hide listener hears every use of the toggle.
 */
class PasswordInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface PwdInputWatcher {
        fun onInputChanged()
    }

    interface PwdHide {
        fun onPwdHide()
    }

    private var watcher: PwdInputWatcher? = null
    private var hideListener: PwdHide? = null
    private var isHide = true
    private var showLine = true
    private val linePaint = Paint().apply { color = Color.LTGRAY }

    val editText = AppCompatEditText(context).apply {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        background = null
        maxLines = 1
    }
    private val toggle = AppCompatImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER
        setImageResource(android.R.drawable.ic_menu_view)
        contentDescription = "show password"
    }

    /** The text typed so far. */
    val input: String
        get() = editText.text?.toString().orEmpty()

    init {
        setWillNotDraw(false)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        val size = (40 * resources.displayMetrics.density).toInt()
        addView(toggle, LayoutParams(size, size))
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                watcher?.onInputChanged()
            }
        })
        toggle.setOnClickListener {
            isHide = !isHide
            val selection = editText.selectionEnd
            editText.inputType = InputType.TYPE_CLASS_TEXT or
                if (isHide) InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            editText.setSelection(selection.coerceIn(0, editText.length()))
            hideListener?.onPwdHide()
        }
    }

    fun setWatcher(watcher: PwdInputWatcher) {
        this.watcher = watcher
    }

    fun setHideListener(listener: PwdHide) {
        hideListener = listener
    }

    /** Whether the password shows as dots. */
    fun getIsHide(): Boolean = isHide

    /** Takes away the underline. */
    fun hideLine() {
        showLine = false
        invalidate()
    }

    /** Caps the password at the given number of characters. */
    fun setMaxInput(max: Int) {
        editText.filters = arrayOf(InputFilter.LengthFilter(max))
    }

    fun setTextSize(sp: Float) {
        editText.textSize = sp
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun setTextCursorDrawable(@DrawableRes res: Int) {
        editText.setTextCursorDrawable(res)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (showLine) {
            val thickness = resources.displayMetrics.density
            canvas.drawRect(0f, height - thickness, width.toFloat(), height.toFloat(), linePaint)
        }
    }
}
