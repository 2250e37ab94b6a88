/*
 * Shows the room's game buttons in a grid and turns each tap into a room dialog, a web page, video
 * mode or a server request for a game URL, chosen by the item's type and identity. The list comes
 * in through the secondary constructor and is read once in initData, which sizes the columns from
 * the item count and the screen width. Most branches then call Callback.onDismiss so the host can
 * close the panel. getHkysGameUrl is tied to the fragment lifecycle through AutoDispose and keeps
 * a loading dialog up until any outcome; a non-blank URL opens a web dialog, marks loading in
 * RoomDataCenter and releases queued room data.
 */
package com.bribemex.kisslive.ui.fragment

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.GameButtonEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespHkysToken
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomDataQueueCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.video_room.VCRVideoModeManage
import com.bribemex.kisslive.ui.adapter.RoomGameAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.ViewUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

@Layout(R.layout.fragment_room_game)
class RoomGameListFragment() : BaseFragment() {

    /**
     * When the no-arg constructor is used instead, data stays null and initData leaves the grid
     * empty.
     */
    constructor(list: List<GameButtonEntity>) : this() {
        this.data = list
    }

    /**
     * Upper bound on columns; with fewer items than this, the column count equals the item count.
     */
    private var oneLineNum = 4//每行个数
    private var data:List<GameButtonEntity>? = null
    /**
     * Set by the host to close the panel; onDetach clears it, so later taps or responses call
     * nothing.
     */
    var callback: Callback? = null

    /**
     * ratio is passed through to the web dialog unchanged, and isFullScreen goes to the request
     * itself.
     */
    fun getHkysGameUrl(identity:String,type: String,ratio:String?,isFullScreen:Boolean) {
        showLoadingDialog()
        // The subscription is disposed with the fragment lifecycle, so callbacks do not run on a
        // destroyed fragment.
        AppApi.getHkysGameUrl(identity, type, RoomDataCenter.instance.roomId, isFullScreen).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object :DefaultSubscriber<RespHkysToken>(){
                // A null response or a blank gameUrl only removes the loading dialog, and the
                // panel stays open.
                override fun onSuccess(respHkysToken: RespHkysToken?) {
                    dismissLoadingDialog()
                    respHkysToken?.let { bean->
                        if (!bean.gameUrl.isNullOrBlank()) {
                            // The panel is closed before the game's web dialog is shown.
                            callback?.onDismiss()
                            RoomDataCenter.instance.controller.showWebDialog(bean.gameUrl, ratio, null, true)
                            RoomDataCenter.instance.setHkysLoading(true)
                            // The string only labels why the queue was released.
                            RoomDataQueueCenter.instance.releaseQueueData("RoomGameListFragment 请求【hkys/getGameUrl】接口成功")
                        }
                    }

                }

                // API and network errors only hide the loading dialog; nothing is shown to the
                // user here.
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    dismissLoadingDialog()
                }

                override fun onNetError(msg: String?) {
                    dismissLoadingDialog()
                }

            })
    }

    override fun initData() {
        // No items means no request, no behavior upload and no adapter.
        if (data == null || CollectionUtil.isEmpty(data)) return
        AppApi.uploadBehavior("", null, "", "", "", "", RoomDataCenter.instance.roomId)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val mData = data
        if (recyclerView != null && mData != null) {
            val size = mData.size
            // With 3 items the grid has 3 columns, and with 9 it has 4. The width below divides
            // the screen by columns plus 0.3, so 1080 px with 4 columns gives 1080 / 4.3 = 251 px
            // per item.
            val lineNum = if (size <= oneLineNum) mData.size else oneLineNum
            //根据要显示的个数，动态设置单个view的宽度
            val width = (ViewUtil.getScreenWidth(context) / (lineNum+0.3f)).toInt()

            val manager = GridLayoutManager(context, lineNum, RecyclerView.VERTICAL, false)
            recyclerView.layoutManager = manager
            val adapter = RoomGameAdapter(mData)
            adapter.itemWidth = width
            // Taps that SimpleFastDoubleClick reports as too quick are dropped before any work is
            // done.
            adapter.setOnItemClickListener { baseQuickAdapter, view, pos->
                if (SimpleFastDoubleClick.isFastDoubleClick()) {
                    return@setOnItemClickListener
                }
                // The adapter's data is the same list passed in, so the cast holds for every
                // position.
                val item = adapter.data[pos] as GameButtonEntity
                AppApi.uploadBehavior("", null, "", "", item?.identity ?: "", "", RoomDataCenter.instance.roomId)
//                    根据item的类型值进行不同的操作，参数也根据类型确定
                if (DebugLog.logIsOpen){
                    // These logs are written only when debug logging is on.
                    DebugLog.e("", "_");
                    DebugLog.e("", "_");
                    DebugLog.e("", "在语音房内，点击【游戏大厅】某个游戏 --> ");
                    DebugLog.e("", "" + item.type + "" + item.identity + "" + item.ratio + " , 是否全屏展示 = "+item.fullScreenStatus);
                }
                // Types not listed here do nothing, and the panel stays open.
                when (item?.type) {
                    "yomi" -> {
                        //Yomi小游戏
                        RoomDataCenter.instance.controller.showYomiGameDialog(item.identity,item.fullScreenStatus == 1,item.ratio)
                        callback?.onDismiss()
                    }
                    "roomPk"->{
                        //房间PK
                        if ("roomPk" == item.identity) {
                            // The PK screen opens only when identity is also "roomPk", but the
                            // panel is dismissed either way.
                            RoomDataCenter.instance.controller.showStartPK()
                            AppApi.uploadBehavior("", "", "", "", "", "", RoomDataCenter.instance.roomId)
                        }
                        callback?.onDismiss()
                    }
                    "baiShun"->{
                        //百顺游戏
                        RoomDataCenter.instance.controller.showBaiShunWebDialog(item.identity?.toLongOrNull() ?: 0, item.ratio ?: "")
                        // The call above sends 0 when identity is missing or not a number, and an
                        // empty ratio when ratio is null.
                        callback?.onDismiss()
                    }
                    "system"->{
                        // An unknown system identity opens nothing, but the panel is still
                        // dismissed below.
                        when(item.identity){
                        "redEnvelopes"->{
                            //房间红包
                            RoomDataCenter.instance.controller.showSendRedPacketDialog()
                            AppApi.uploadBehavior("", "", "", "", "", "", RoomDataCenter.instance.roomId)
                        }
                        "ludo"->{
//                            房间Ludo游戏/创建ludo游戏
                            RoomDataCenter.instance.ludo?.let {
                                // A ludoState of "1" or "2" opens the current game; any other
                                // state opens game creation. With no ludo data nothing opens, yet
                                // the behavior is still uploaded.
                                if (it.ludoState == "1" || it.ludoState == "2") {
                                    RoomDataCenter.instance.controller.showLudo()
                                } else {
                                    RoomDataCenter.instance.controller.showLudoCreate()
                                }
                            }
                            AppApi.uploadBehavior("", "", "", "", "", "", RoomDataCenter.instance.roomId)
                        }
                            "wheel"->{
                            // 房间幸运大转盘
                                CommonInfoProvider.wheelCommonInfo?.let {
                                    // The wheel needs both the common info and the container
                                    // listener; ensureGameWheel runs before the wheel listener is
                                    // read.
                                    RoomDataObserver.instance.roomContainerListener?.let { it0->
                                        it0.ensureGameWheel()
                                        RoomDataObserver.instance.roomGameWheelListener?.let { it1->
                                            it1.showSetting(it)
                                        }
                                    }
                                }
                            AppApi.uploadBehavior("", "", "", "", "", "", RoomDataCenter.instance.roomId)
                            }
                        }
                        callback?.onDismiss()
                    }
                    "newWeb"->{
                        //新网页
                        item.url?.let {
                            // A null url opens nothing, but the panel is still dismissed.
                            Navigator.navToHtml(context, it, null)
                        }
                        callback?.onDismiss()
                    }
                    "newFullWeb"->{
                        //新全屏网页
                        item.url?.let {
                            Navigator.navToHtmlFullScreen(context, it, null)
                        }
                        callback?.onDismiss()
                    }
                    "video"->{
                        // Video mode is switched on and the panel closes; no other room call is
                        // made.
                        VCRVideoModeManage.setVideoMode(true)
                        callback?.onDismiss()
                    }
                    "sud", "web", "hkys", "hotGame"->{
                        //其他游戏,调用获取游戏地址
                        when(item.type){
                            "sud"->{
                            //如果是【SUD】：直接创建sud游戏
                                RoomDataCenter.instance.controller.showCreateSudDialog(item.identity)
                                // "sud" returns here, so no game URL is requested for it.
                                callback?.onDismiss()
                                return@setOnItemClickListener
                            }
                            "web"->{
                            //如果是【web】，直接打开dialog进行展示
                                item.url?.let {
                                    // "web" uses the item's own url instead of asking the server
                                    // for one.
                                    RoomDataCenter.instance.controller.showWebDialog(it, item.ratio, null, true)
                                    // 上报打开网页游戏的事件
                                    when(item.identity){
                                    "lottery"-> {
                                        // Each listed identity gets its own upload; other
                                        // identities open the page without one.
                                        AppApi.uploadBehavior("", "", "", "", "", "", RoomDataCenter.instance.roomId)
                                    }
                                    "guessDot" -> {
                                        AppApi.uploadBehavior("", "", "", "", "", "", RoomDataCenter.instance.roomId)
                                    }
                                    "guessDotMany" -> {
                                        AppApi.uploadBehavior("", "", "", "", "", "", RoomDataCenter.instance.roomId)
                                    }
                                    "guessDotThree" -> {
                                        AppApi.uploadBehavior("", "", "", "", "", "", RoomDataCenter.instance.roomId)
                                    }
                                    "taoquan" -> {
                                        AppApi.uploadBehavior("", "", "", "", "", "", RoomDataCenter.instance.roomId)
                                    }
                                    }
                                }
                                callback?.onDismiss()
                                // The return skips the URL request even when url is null.
                                return@setOnItemClickListener
                            }
                        }
                        // Only "hkys" and "hotGame" reach this point.
                        behavior("", true, "", item.type, "", "", RoomDataCenter.instance.roomId ?: "")
                        val identity = item?.identity ?: ""
                        // A fullScreenStatus of 1 means full screen, as in the "yomi" branch. The
                        // panel closes only if the response carries a URL.
                        getHkysGameUrl(identity, item.type ?: "", item?.ratio, item?.fullScreenStatus == 1)
                    }
                }
            }
            recyclerView.adapter = adapter
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Each item gets 13 dp of space above it and none on the other sides.
                    outRect.set(0, getDpInt(13), 0, 0)
                }
            })
        }
    }

    override fun initView(view: View?) {}

    override fun onDetach() {
        // Cleared before the base detach so no later tap or response reaches the old host.
        callback = null
        super.onDetach()
    }

    /**
     * Implemented by the host that shows this fragment, to close it after a choice.
     */
    interface Callback{
        fun onDismiss()
    }

}
