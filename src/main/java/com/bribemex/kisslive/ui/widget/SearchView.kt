/*
 * A search box that reports queries to one OnSearchListener. It can report on each keystroke when
 * realtimeSearch is true, and on the keyboard search action in either case. initView creates a
 * single TextWatcher and a single editor-action listener and keeps them in fields. The attach and
 * detach callbacks can then remove and re-add those same instances. The clear button empties the
 * field through clearText, and it is enabled only while the field holds text.
 */
package com.bribemex.kisslive.ui.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bribemex.kisslive.R

/**
 * 搜索view
 */
class SearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseRelativeLayout(context, attrs, defStyleAttr) {
    // 搜索监听
    private var onSearchListener: OnSearchListener? = null
    /**
     * Kept in a field so the exact instance added in initView can later be removed.
     */
    private var mTextWatcher: TextWatcher? = null
    private var mOnEditorActionListener: TextView.OnEditorActionListener? = null
    /**
     * When false, typing no longer triggers onSearch and only the keyboard search action reports a
     * query.
     */
    var realtimeSearch: Boolean = true

    override fun initView() {
        View.inflate(context, R.layout.layout_common_search, this)
        mTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // This fires for every edit, including the empty string set by clearText. With
                // realtimeSearch on, clearing therefore reports onSearch("").
                if (onSearchListener != null && realtimeSearch) {
                    onSearchListener?.onSearch(s.toString())
                }
            }

            override fun afterTextChanged(s: Editable) {
                // Runs after each change, so the clear button is disabled as soon as the field
                // becomes empty.
                findViewById<Button>(R.id.del)?.isEnabled = !TextUtils.isEmpty(s)
            }
        }
        mOnEditorActionListener = TextView.OnEditorActionListener { actionView, i, event ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                onSearchListener?.onSearch(actionView.text.toString())
                true
            } else {
                false
            }
        }
        findViewById<EditText>(R.id.et)?.addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.et)?.setOnEditorActionListener(mOnEditorActionListener);
        findViewById<Button>(R.id.del)?.setOnClickListener { clearText() }
    }

    // 获取搜索框
    fun getEditText(): EditText? {
        // Returns null if the inflated layout has no view with id et.
        return findViewById(R.id.et)
    }

    fun setImage(resId: Int) {
        findViewById<ImageView>(R.id.iv)?.setImageResource(resId)
    }

    fun setSearchTextColor(resId: Int) {
        // resId is a colour resource, resolved through ContextCompat, not a raw colour int.
        findViewById<EditText>(R.id.et)?.setTextColor(ContextCompat.getColor(context, resId))
    }

    fun setHint(text: String?) {
        findViewById<EditText>(R.id.et)?.hint = text
    }

    fun setEnable(enable: Boolean) {
        findViewById<EditText>(R.id.et)?.isEnabled = enable
    }

    fun setBg(resId: Int) {
        findViewById<LinearLayout>(R.id.root_layout)?.setBackgroundResource(resId)
    }

    fun setClearButtonImg(resId: Int) {
        findViewById<Button>(R.id.del)?.setBackgroundResource(resId)
    }

    fun clearText() {
        findViewById<EditText>(R.id.et)?.setText("")
    }

    // 搜索框，搜索按钮监听
    fun setOnSearchListener(onSearchListener: OnSearchListener?) {
        // Passing null turns off both real-time and keyboard-triggered search reporting.
        this.onSearchListener = onSearchListener
    }

    interface OnSearchListener {
        fun onSearch(text: String?)
    }

    /**
     * On detach, the watcher and the editor listener are removed from the field; they are
     * registered again on attach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val et = findViewById<EditText>(R.id.et)
        // initView has already added the watcher, so removing it first keeps it registered exactly
        // once. Otherwise the first attach would add it a second time and each edit would call
        // onSearch twice.
        et?.removeTextChangedListener(mTextWatcher)
        et?.addTextChangedListener(mTextWatcher)
        et?.setOnEditorActionListener(mOnEditorActionListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        findViewById<EditText>(R.id.et)?.removeTextChangedListener(mTextWatcher)
        // Clearing the editor listener breaks its link to the search callback while the view is
        // off screen.
        findViewById<EditText>(R.id.et)?.setOnEditorActionListener(null);
    }
}
