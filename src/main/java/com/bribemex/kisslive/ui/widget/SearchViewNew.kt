/*
 * Search field that rewrites typed text to uppercase and sends queries to a
 * SearchView.OnSearchListener from three paths: edits while realtimeSearch is true, the keyboard
 * search action, and a click on iv. The iv click returns early when SimpleFastDoubleClick reports
 * a fast double click. initView builds the watcher and editor listener once and keeps them in
 * fields, so the attach and detach callbacks can remove and re-add the same instances. The delete
 * control is enabled only while the field holds text.
 */
package com.bribemex.kisslive.ui.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import cn.dranovel.other.utils.SimpleFastDoubleClick
import com.bribemex.kisslive.R
import kotlinx.android.synthetic.main.layout_common_search_new.view.*

/**
 * 输入内容自动转为大写，点击键盘的搜索键或搜索按钮后开始搜索
 */
class SearchViewNew @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseRelativeLayout(context, attrs, defStyleAttr) {

    private var onSearchListener: SearchView.OnSearchListener? = null
    private var mTextWatcher: TextWatcher? = null
    private var mOnEditorActionListener: TextView.OnEditorActionListener? = null


    override fun initView() {
        inflate(context, R.layout.layout_common_search_new, this)
        //小写字母变大写
        mTextWatcher = object : TextWatcher {
            // Last uppercased text the watcher wrote; comparing against it tells the watcher's own
            // setText apart from a user edit.
            private var currentText: String = ""

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Typing "a" into an empty field gives temp "A", which differs from currentText
                // "", so the text is rewritten and this call returns. The nested call then sees
                // "A" equal to currentText and reports "A". Nearly every user edit differs from
                // currentText, so even input typed in uppercase is rewritten once.
                val temp = s.toString().uppercase()
                if (temp != currentText) {
                    currentText = temp
                    et?.setText(temp)
                    // Puts the cursor after the last character once the text has been replaced.
                    et?.setSelection(temp.length)
                    return
                }
                // When the text was rewritten, only the nested call reports, with the uppercased
                // text.
                if (null != onSearchListener && realtimeSearch) {
                    onSearchListener?.onSearch(s.toString())
                }

            }

            override fun afterTextChanged(s: Editable) {
                //有文字时才能点击清除
                del?.isEnabled = !TextUtils.isEmpty(s)

            }
        }
        mOnEditorActionListener = TextView.OnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    onSearchListener?.onSearch(v.text.toString())
                    true
                }
                else -> false
            }
        }
        et?.addTextChangedListener(mTextWatcher)
        et?.setOnEditorActionListener(mOnEditorActionListener)
        del?.setOnClickListener {
            clearText()
        }
        iv?.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick()) return@setOnClickListener
            onSearchListener?.onSearch(et?.text.toString())
        }
    }

    fun clearText() {
        et?.setText("")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // initView has already added the watcher, so removing it first keeps it registered only
        // once on the first attach and after every reattach.
        et?.removeTextChangedListener(mTextWatcher)
        et?.addTextChangedListener(mTextWatcher)
        et?.setOnEditorActionListener(mOnEditorActionListener)
    }

    // Releases the watcher and the editor listener. onAttachedToWindow registers them again if
    // the view is reattached.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        et?.removeTextChangedListener(mTextWatcher)
        et?.setOnEditorActionListener(null)
    }

    fun getEditText(): EditText? {
        return et
    }

    fun setEnable(enable: Boolean) {
        et?.isEnabled = enable
    }

    fun setHint(hint: String?) {
        et?.hint = hint
    }

    fun setImage(drawableId: Int) {
        iv?.setImageResource(drawableId)
    }

    fun setOnSearchListener(onSearchListener: SearchView.OnSearchListener?) {
        this.onSearchListener = onSearchListener
    }

    fun setSearchTextColor(color: Int) {
        et?.setTextColor(color)
    }

    private var realtimeSearch = true

    fun setRealtimeSearch(realtimeSearch: Boolean) {
        this.realtimeSearch = realtimeSearch
    }
}
