/*
 * A search field widget: initView inflates the layout, then wires the text field and the delete
 * control. Each edit is passed to the listener while realtimeSearch is true, and the keyboard
 * search action passes the text whatever that flag holds. The delete control empties the field and
 * is enabled only while the field holds text. Because clearText goes through setText, the watcher
 * sees the clear as an edit, so with realtime search on the listener also gets an empty query.
 */
package com.bribemex.kisslive.ui.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.bribemex.kisslive.R
import kotlinx.android.synthetic.main.layout_search_local_song.view.*

class SearchViewLocalSong @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseRelativeLayout(context, attrs, defStyleAttr) {

    private var onSearchListener: OnSearchListener? = null

    override fun initView() {
        inflate(context, R.layout.layout_search_local_song, this)
        et?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }


            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (null != onSearchListener && realtimeSearch) {
                    onSearchListener?.onSearch(s.toString())
                }
            }

            override fun afterTextChanged(s: Editable) {
                //有文字时才能点击清除
                del?.isEnabled = !TextUtils.isEmpty(s)
            }
        })
        // Only IME_ACTION_SEARCH is consumed; returning false for other actions leaves them to the
        // default handling.
        et?.setOnEditorActionListener { v, actionName, _ ->
            when (actionName) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    onSearchListener?.onSearch(v.text.toString())
                    true
                }
                else -> false
            }
        }
        del?.setOnClickListener {
            clearText()
        }
    }

    fun clearText() {
        et?.setText("")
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

    fun setOnSearchListener(onSearchListener: OnSearchListener?) {
        this.onSearchListener = onSearchListener
    }

    fun setSearchTextColor(color: Int) {
        et?.setTextColor(color)
    }

    // Read on every edit, so switching it takes effect on the next keystroke.
    var realtimeSearch = true

    interface OnSearchListener {
        fun onSearch(query: String?)
    }
}
