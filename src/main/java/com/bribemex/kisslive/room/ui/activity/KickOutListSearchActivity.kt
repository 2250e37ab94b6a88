/*
 * Shows a paged list of kick-out records for the current room, filtered by the identity typed into
 * the search field. Opening the screen and tapping search both call autoRefresh, so they,
 * pull-to-refresh and load-more all end up in getKickOutHistoryList. That method works out the
 * start offset from the adapter's data, calls RoomApi, and either replaces the rows or appends to
 * them. A refreshed page starts with one title row (type 1) followed by record rows (type 0), and
 * the inner adapter binds each type to its own layout. No request is made while RoomDataCenter has
 * no roomId.
 */
package com.bribemex.kisslive.room.ui.activity

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.RoomApi
import com.bribemex.kisslive.net.bean.resp.KickOutLog
import com.bribemex.kisslive.net.bean.resp.KickOutLogListRes
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textfield.TextInputEditText
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.kick_out_search_activity.*

@Layout(R.layout.kick_out_search_activity)
class KickOutListSearchActivity : BaseActivity() {
    // Null until initView creates it over itemList; the paging offset is computed from its data.
    var adapter: KickOutHistoryAdapter? = null
    // Passed to the adapter as its initial backing list.
    private var itemList: MutableList<MultiItemEntity> = mutableListOf()

    // Page size sent with every request.
    var rows = 20
    // Offset of the first record to fetch; getKickOutHistoryList sets it again before each call.
    var rowStart = 0

    /**
     * 注入View
     */
    override fun initView() {
        setupSystemBar(R.color.transparent)
        systemBar?.initHeight()
        backIv?.setOnClickListener { finishActivity() }
        // Load-more starts enabled; an empty appended page turns it off and the next refresh turns
        // it back on.
        refreshLayout?.setEnableLoadMore(true)
        recyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = KickOutHistoryAdapter(itemList)
        recyclerView?.adapter = adapter
        // Search makes no request here: autoRefresh fires the refresh listener, which reads the
        // current search text.
        search_text.setOnClickListener {
            rowStart = 0
            RoomDataCenter.getInstance().roomId?.let {
                refreshLayout.autoRefresh()
            }
        }
        refreshLayout.setOnRefreshListener {
            RoomDataCenter.getInstance().roomId?.let {
                getKickOutHistoryList(true)
            }
        }
        refreshLayout.setOnLoadMoreListener {
            RoomDataCenter.getInstance().roomId?.let {
                getKickOutHistoryList(false)
            }
        }
    }

    /**
     * 注入Data
     */
    override fun initData() {
        // The first load goes through the same refresh path; with no roomId the list stays empty.
        RoomDataCenter.getInstance().roomId?.let {
            refreshLayout.autoRefresh()
        }
    }

    // Example: a refresh that returned 20 records leaves 21 items (title plus 20), so the next
    // load-more asks for rowStart 20 with rows 20. An empty adapter gives -1, which is raised to
    // 0.
    private fun getKickOutHistoryList(isRefresh: Boolean) {
        // 列表首项是标题，所以已加载的记录数为 size - 1
        rowStart =
            if (isRefresh) 0
            else ((adapter?.data?.size ?: 0) - 1).coerceAtLeast(0)

        // Read on every request, so load-more uses whatever text is in the field now, even if it
        // changed after the last refresh.
        val identity = id_edit_text.text.toString()
        RoomDataCenter.getInstance().roomId?.let {
            // AutoDispose ties the subscription to the activity's lifecycle, so it is disposed at
            // the matching lifecycle event instead of calling back later.
            RoomApi.getKickOutLogList(identity, it, rowStart, rows)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object :
                    DefaultSubscriber<KickOutLogListRes>() {
                    override fun onSuccess(res: KickOutLogListRes?) {
                        finishRefreshOrLoadMore()
                        // A refresh drops the old rows and turns load-more back on, because an
                        // earlier empty page may have turned it off.
                        if (isRefresh) {
                            refreshLayout?.setEnableLoadMore(true)
                            adapter?.data?.clear()
                            val dataList = ArrayList<MultiItemEntity>()
                            // A null or empty result adds nothing, not even the title row, so the
                            // list is shown empty.
                            if (res != null && res.kickOutUser.isNotEmpty()) {
                                // The title row holds a blank KickOutLog; convert skips type 1
                                // items, so its fields are never read.
                                dataList.add(MultiItemEntity(1, KickOutLog()))
                                res.kickOutUser.forEach {
                                    dataList.add(MultiItemEntity(0, it))
                                }
                            }
                            adapter?.addData(dataList)
                        } else {
                            // An empty page means there are no more records; load-more stays off
                            // until the next refresh.
                            if (res == null || res.kickOutUser.isEmpty()) {
                                refreshLayout?.setEnableLoadMore(false)
                            } else {
                                val dataList = ArrayList<MultiItemEntity>()
                                res.kickOutUser.forEach {
                                    dataList.add(MultiItemEntity(0, it))
                                }
                                adapter?.addData(dataList)
                            }
                        }
                    }

                    // On an error only the indicators stop. Existing rows stay, and the next
                    // offset is again taken from them.
                    override fun onApiError(code: Int, message: String?, data: Any?) {
                        finishRefreshOrLoadMore()
                    }

                    override fun onNetError(message: String?) {
                        finishRefreshOrLoadMore()
                    }
                })
        }
    }

    // The same callbacks serve both refresh and load-more, so both indicators are ended.
    private fun finishRefreshOrLoadMore() {
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    //踢出记录列表适配器
    inner class KickOutHistoryAdapter(data: MutableList<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

        /**
         * These type numbers must match the itemType values used when building rows in onSuccess.
         */
        init {
            addItemType(0, R.layout.kick_out_history_item_layout)
            addItemType(1, R.layout.kick_out_item_title_layout)
        }

        /**
         * Only type 0 items whose obj is a KickOutLog get bound; the title row shows just its
         * static layout.
         */
        protected override fun convert(holder: BaseViewHolder?, item: MultiItemEntity?) {
            if (item?.itemType != null && item.itemType == 0) {
                val kick = item.obj
                if (kick is KickOutLog) {

                    // The timestamp string is parsed as a Long and shown as day-month-year with
                    // hour:minute on the line below.
                    kick.insdt?.let {
                        val time = it.toLong()
                        holder?.getView<TextView>(R.id.start_time)
                            ?.setText(TimeUtil.getDateTimeString(time, "d-M-yyyy") + "\n" + TimeUtil.getDateTimeString(time, "HH:mm"))
                    }

                    holder?.getView<TextView>(R.id.user_name)?.setText(kick.userNickName)

                    holder?.getView<TextView>(R.id.user_id)?.setText(kick.userIdentityId)

                    holder?.getView<ShapeableImageView>(R.id.user_header_img)?.let {
                        // A null URL is passed as an empty string together with the size suffix.
                        it.loadUrlWithNoPlaceHolder(kick.userHeadImgUrl ?: "", "_200x200_100_100")
                    }

                    holder?.getView<TextView>(R.id.handler_user_name)?.setText(kick.operatorNickName)

                    holder?.getView<TextView>(R.id.handler_user_id)?.setText(kick.operatorIdentityId)

                    holder?.getView<ShapeableImageView>(R.id.handler_user_header_img)?.let {
                        it.loadUrlWithNoPlaceHolder(kick.operatorHeadImgUrl ?: "", "_200x200_100_100")
                    }
                    // Type 1 shows the block label and type 2 the unblock label, each in its own
                    // colour; any other type leaves the label as it is.
                    when (kick.type) {
                        1 -> {
                            holder?.getView<TextView>(R.id.manage_text)
                                ?.setText(this@KickOutListSearchActivity.getText(R.string.block_history_opr_block))
                            holder?.getView<TextView>(R.id.manage_text)?.setTextColor(Color.parseColor("#D14A4A"))
                        }

                        2 -> {
                            holder?.getView<TextView>(R.id.manage_text)
                                ?.setText(this@KickOutListSearchActivity.getText(R.string.block_history_opr_unblock))
                            holder?.getView<TextView>(R.id.manage_text)?.setTextColor(Color.parseColor("#369584"))
                        }
                    }
                    // In right-to-left layouts the left and right background shapes are swapped,
                    // so the time cell and the operator block keep their rounded sides on the
                    // outer edges.
                    if (ViewUtil.isRtl()) {
                        holder?.getView<TextView>(R.id.start_time)?.background =
                            ContextCompat.getDrawable(
                                this@KickOutListSearchActivity, R.drawable.shape_kick_out_item_right_bg
                            )
                        holder?.getView<ConstraintLayout>(R.id.handler_layout)?.background =
                            ContextCompat.getDrawable(
                                this@KickOutListSearchActivity, R.drawable.shape_kick_out_item_left_bg
                            )
                    } else {
                        holder?.getView<TextView>(R.id.start_time)?.background =
                            ContextCompat.getDrawable(
                                this@KickOutListSearchActivity, R.drawable.shape_kick_out_item_left_bg
                            )
                        holder?.getView<ConstraintLayout>(R.id.handler_layout)?.background =
                            ContextCompat.getDrawable(
                                this@KickOutListSearchActivity, R.drawable.shape_kick_out_item_right_bg
                            )
                    }
                    /**
                     * 点击操作人 打开资料页
                     */
                    holder?.getView<TextView>(R.id.handler_user_name)?.setOnClickListener {
                        showUserInfoDialog(kick.operatorId)
                    }

                    holder?.getView<ShapeableImageView>(R.id.handler_user_header_img)?.setOnClickListener {
                        showUserInfoDialog(kick.operatorId)
                    }
                    /**
                     * 点击被踢用户 打开资料页
                     */
                    holder?.getView<TextView>(R.id.user_name)?.setOnClickListener {
                        showUserInfoDialog(kick.userId)
                    }
                    holder?.getView<ShapeableImageView>(R.id.user_header_img)?.setOnClickListener {
                        showUserInfoDialog(kick.userId)
                    }
                }

            }
        }

        /**
         * 打开用户资料页
         */
        private fun showUserInfoDialog(userId: String?) {
            Navigator.navToProfile(this@KickOutListSearchActivity, userId)
        }
    }
}
