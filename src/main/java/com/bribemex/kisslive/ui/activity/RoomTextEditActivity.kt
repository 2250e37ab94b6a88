/*
 * An activity that edits one chat room setting, chosen by the integer "from" intent extra: 2 is
 * the room name, 3 is the tag and 4 is the announcement. Modes 2 and 4 show a text box with a live
 * length counter, and mode 3 shows a grid of tags taken from NativeDataHolder. Saving sends
 * ChatRoomApi.updateRoomInfo with only the current mode's slot filled. On success it posts an
 * EventRoomInfoUpdate and closes. initView must build the span objects before setView, because
 * updateNumberTv uses them at once.
 */
package com.bribemex.kisslive.ui.activity

import android.graphics.Color
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventRoomInfoUpdate
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.RoomTagEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.RoomTagAdapter
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.KeyboardUtils
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.ViewUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_room_text_edit_layout.*
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.activity_room_text_edit_layout)
class RoomTextEditActivity : BaseActivity() {
    /**
     * Mode code read from FROM_KEY; any value other than 2, 3 or 4 shows the text editor with an
     * empty title.
     */
    private var from = 0
    /**
     * Red span reused on every counter refresh to colour the over-limit count.
     */
    private lateinit var foregroundColorSpan: ForegroundColorSpan
    private lateinit var spannableStringBuilder: SpannableStringBuilder

    private var content = ""
    /**
     * Character limit: 100 for the announcement and 24 for the other modes.
     */
    private var maxValue = 0
    private var currentTag: RoomTagEntity? = null
    private var tagAdapter: RoomTagAdapter? = null
    /**
     * Marks unsaved changes; the back button only asks to save while this is true.
     */
    private var needSave = false

    /**
     * Runs after setText(content), so the counter shows the initial text but the watcher, attached
     * later, does not mark that text as a change.
     */
    private fun initEdit() {
        updateNumberTv()
        edit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                updateNumberTv()
                // Clearing the box or leaving only spaces resets needSave, so back then exits
                // without the dialog.
                needSave = !(s == null || s.isBlank())
            }

        })
    }

    /**
     * The API arguments are positional; for each mode only its own slot carries a value, the
     * second slot is always empty, and the tag slot holds currentTag's id in mode 3.
     */
    fun save() {
        showLoadingDialog()
        ChatRoomApi.updateRoomInfo(
            RoomDataCenter.getInstance().roomId,
            "",
            if (from == 2) {
                edit?.text.toString()
            } else {
                ""
            },
            if (from == 3) {
                currentTag?.tagId
            } else {
                ""
            },
            if (from == 4) {
                edit?.text.toString()
            } else {
                ""
            })
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any?>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toastNow()
                    dismissLoadingDialog()
                }

                override fun onNetError(errorStr: String?) {
                    R.string.net_error.toastNow()
                    dismissLoadingDialog()
                }

                override fun onSuccess(data: Any?) {
                    R.string.successfully.toastNow()
                    dismissLoadingDialog()
                    // The event carries the mode in fromWhere so listeners know which single field
                    // changed.
                    EventBus.getDefault().post(EventRoomInfoUpdate().apply {
                        fromWhere = from
                        when (from) {
                            2 -> {
                                roomName = edit?.text.toString()
                            }
                            3 -> {
                                tagEntity = currentTag
                                // Stores the new tag id in the shared RoomDataCenter as well as in
                                // the event.
                                RoomDataCenter.getInstance().roomTag = currentTag?.tagId
                            }
                            4 -> {
                                announcement = edit?.text.toString()
                            }
                        }
                    })
                    finishActivity()
                }
            })
    }

    /**
     * Reads the tag list through an unchecked cast; any exception is swallowed, so missing or
     * wrong data leaves the grid unset.
     */
    private fun setRecyclerData() {
        try {
            val tagList = NativeDataHolder.getData("tagList") as List<RoomTagEntity>?
            if (null != tagList && tagList.isNotEmpty()) {
                tagAdapter = RoomTagAdapter(tagList).apply {
                    // indexOf uses equals and gives -1 when currentTag is null or not in the list.
                    selectedPosition = tagList.indexOf(currentTag)
                    setOnItemClickListener { _, _, position ->
                        tagAdapter?.notifySingle(position)
                        currentTag = tagList[position]
                        AppApi.uploadBehavior(
                            "聊天室信息",
                            null,
                            "点击",
                            "房间信息设置",
                            "选择标签")
                        // Any tap, even on the tag already chosen, counts as a change.
                        needSave = true
                    }
                }
                // Three columns, scrolling vertically.
                recycler?.layoutManager = GridLayoutManager(mContext, 3, LinearLayoutManager.VERTICAL, false)
                recycler?.adapter = tagAdapter
                ViewUtil.setNoFlash(recycler)
            }

        } catch (e: Exception) {
        }
    }

    private fun setView() {
        if (from == 3) {
            edit_group?.gone()
            recycler?.visible()
            setRecyclerData()
        } else {
            edit_group?.visible()
            recycler?.gone()
            edit?.setText(content)
            initEdit()
        }
    }

    /**
     * Rebuilds the "count/limit" label and enables save only for non-blank text within the limit.
     * With a limit of 24, 30 characters give "30/24" with "30" in red, red input text and save
     * disabled. Three spaces give "3/24" with save disabled.
     */
    private fun updateNumberTv() {
        if (spannableStringBuilder.isNotEmpty()) {
            spannableStringBuilder.clear()
        }
        val length = edit.text.toString().length
        spannableStringBuilder.apply {
            val text = "$length/$maxValue"
            // Any empty or whitespace-only text disables save and shows the plain count without
            // changing the text colour.
            if (length == 0 || edit?.text.toString().isBlank() || edit?.text.toString().isNotEmpty() && edit?.text.toString().trim().isEmpty()) {
                save?.isEnabled = false
                append(text)
                return@apply
            }
            when {
                length > maxValue -> {
                    save?.isEnabled = false
                    edit?.setTextColor(Color.parseColor("#ff574d"))
                    append(length.toString())
                    // The span covers only the digits of the count, 0 to 2 for "30", and not the
                    // "/limit" part.
                    setSpan(foregroundColorSpan, 0, length.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    append("/$maxValue")
                }
                else -> {
                    save?.isEnabled = true
                    edit?.setTextColor(Color.parseColor("#ffffff"))
                    append(text)
                }
            }
        }
        numberTv?.text = spannableStringBuilder
    }

    override fun initView() {
        setupSystemBar(R.color.transparent)
        setStatusBarTextWhite(true)
        systemHolder?.initHeight()
        // Created here because setView, called below, leads to updateNumberTv, which needs both
        // objects.
        spannableStringBuilder = SpannableStringBuilder()
        foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#ff574d"))
        from = intent.getIntExtra(FROM_KEY, 0)

        content = intent.getStringExtra(CONTENT_KEY) ?: ""
        // A passed tag becomes the initial selection for mode 3.
        val tag = intent.getParcelableExtra<RoomTagEntity>(TAG_KEY)
        tag?.let {
            currentTag = it
        }
        maxValue = if (from == 4) {
            100
        } else {
            24
        }
        titleTv?.let { titleView ->
            val title = when (from) {
                2 -> {
                    titleView.resources.getString(R.string.room_name)
                }
                3 -> {
                    titleView.resources.getString(R.string.room_tag)
                }
                4 -> {
                    titleView.resources.getString(R.string.room_announcement)
                }
                else -> {
                    ""
                }
            }
            titleView.text = title
        }
        setView()
        // With unsaved changes, back opens a dialog whose confirm button saves and whose cancel
        // button leaves without saving.
        backIv?.setOnClickListener {
            if (needSave) {
                DialogProvider.showCommonDialog(
                    resources.getString(R.string.save_content),
                    resources.getString(R.string.save_and_exit),
                    resources.getString(R.string.save),
                    resources.getString(R.string.cancel),
                    object : CommonDialog.ConfirmCallback {
                        override fun onConfirm() {
                            save()
                        }
                    },
                    object : CommonDialog.CancelCallback {
                        override fun onCancel() {
                            finishActivity()
                        }
                    })
                    .apply {
                        // The dialog cannot be dismissed by the back key or an outside tap, so the
                        // user must pick one of the two buttons.
                        mCancelable = false
                        mCanceledOnTouchOutside = false
                    }.show(supportFragmentManager, "roomInfoSet")
            } else {
                finishActivity()
            }
        }
        // Tapping the surrounding layout focuses the box, opens the keyboard and puts the cursor
        // after the last character.
        edit_layout?.setOnClickListener {
            if (null != edit) {
                edit.requestFocus()
                KeyboardUtils.showKeyboard(edit)
                edit.setSelection(edit.length())
            }
        }
        save?.setOnClickListener { save() }
    }

    override fun initData() {
    }

    /**
     * Intent extra keys: mode, initial text and initial tag.
     */
    companion object {
        const val FROM_KEY = "from_key"
        const val CONTENT_KEY = "content_key"
        const val TAG_KEY = "tag_key"
    }
}
