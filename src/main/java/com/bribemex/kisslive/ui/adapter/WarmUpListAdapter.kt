/*
 * Binds a mixed list of two row kinds: type 0 rows carry a list of BannerEntity and drive a
 * rotating banner, and type 1 rows carry a WarmUpEntity and fill an event card. Each row's payload
 * is read from the item's obj field and cast, and a row whose payload fails the cast returns
 * without being bound. On the card, the subscribe button compares the start time with the clock to
 * choose between a reservation, handed to the optional WarmUpListListener, and a join-room event
 * posted on EventBus. Other taps open the share or details screens through Navigator.
 */
package com.bribemex.kisslive.ui.adapter

import android.text.TextUtils
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.ui.widget.ExpandableTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.WarmUpEntity
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.view.GlideImageLoader
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.loadUrlWithSize
import com.bribemex.kisslive.util.text
import com.bribemex.kisslive.util.timeStamp2DateStr
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.youth.oldbanner.OldBanner
import org.greenrobot.eventbus.EventBus

/**
 * convert branches on holder.itemViewType, so only the two types registered in init get any
 * binding; a row of another type is left as inflated.
 */
class WarmUpListAdapter(data:List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity,BaseViewHolder>(data) {

    interface WarmUpListListener {
        //预约
        fun doSubscription(warmActivityId:String,roomId:String,userId:String,subscription:Boolean)
        //跳转个人主页
        fun jumpProfile(userId: String)

    }
    /**
     * Set by the host; while it is null, taps on the reserve button do nothing.
     */
    var warmUpListListener:WarmUpListListener? =null
    init {
        addItemType(0, R.layout.item_home_banner)
        addItemType(1, R.layout.item_warm_up)
    }
    override fun convert(holder: BaseViewHolder?, item: MultiItemEntity?) {
        if (holder == null) return
        val itemType = holder.itemViewType
        when(itemType){
            0->{
                // The cast checks only that obj is a MutableList, because the element type is
                // erased at runtime; any other payload skips the banner binding.
                val list = item?.obj as? MutableList<BannerEntity>?: return
                // The first pass installs the image loader with a default drawable and starts with
                // a single null image, so the banner has a placeholder before update supplies the
                // real URLs.
                holder.getView<OldBanner>(R.id.banner)?.apply {
                    setImageLoader(GlideImageLoader(resources.getDrawable(R.mipmap.ic_default_banner)))
                        ?.setImages(mutableListOf(null))
                        ?.setDelayTime(5000)
                        ?.start()
                }
                holder.getView<OldBanner>(R.id.banner)?.apply {
                    val arrays = arrayListOf<String>()

                    list.forEach {
                        // One URL is added per entity, so arrays keeps the order and length of
                        // list and a banner position indexes list directly in the click handler.
                        arrays.add(StringUtil.getImageUrl(it?.imageUrl,""))
                    }

                    setOnBannerListener { position ->
                        if(TouchUtil.isFastAction(500L,"bigBanner")){
                            return@setOnBannerListener
                        }
                        val data = list[position]
                        if(data != null){
                            data.let { element->
                                NavUtil.nav(context,element)
                            }

                        }
                    }
                    update(arrays)
                }
            }
            1->{
                val warmUpEntity = item?.obj as? WarmUpEntity? ?: return
                // A non-blank roomId shows the avatar, room name and host ID; otherwise all three
                // are hidden, so a recycled row does not keep a previous room's header.
                if(!warmUpEntity.roomId.isNullOrBlank()){
                    holder.getView<ShapeableImageView?>(R.id.announcerRoomCover)?.apply {
                        visible()
                        loadUrlWithSize(warmUpEntity.avatar,"_100x100_50_100")
                    }
                    //获取文本框
                    holder.getTextView(R.id.item_warmUp_roomName).apply {
                        visible()
                        warmUpEntity.roomName.orEmpty()?.apply {
                            text(this)
                        }
                    }

                    holder.getTextView(R.id.item_warmUp_hostId).apply {
                        visible()
                        // orEmpty turns null into an empty string, so a missing ID writes an empty
                        // label instead of a bare "ID:"; for example "12345" is shown as
                        // "ID:12345".
                        warmUpEntity.roomIdentityId.orEmpty()?.apply {
                            if(isNullOrBlank()){
                                text("")
                            }else{
                                text("ID:"+this)
                            }

                        }
                    }
                }else {
                    holder.getView<ShapeableImageView?>(R.id.announcerRoomCover)?.apply {
                        gone()
                    }
                    holder.getTextView(R.id.item_warmUp_roomName)?.apply {
                        gone()
                    }
                    holder.getTextView(R.id.item_warmUp_hostId)?.apply {
                        gone()
                    }
                }
                holder.getView<AppCompatTextView?>(R.id.itemWarmUpTime)?.apply {
                    warmUpEntity.startDt.apply {
                        text(timeStamp2DateStr(this))
                    }
                }
                holder.getView<TouchDownImageView?>(R.id.itemWarmUpShare)?.apply {
                    setOnClickListener {
                        Navigator.navToWarmUpShare(mContext,warmUpEntity.toJson())
                    }
                }
                //期望人数
                holder.setText(R.id.itemWarmUpSubscriptionPeople,warmUpEntity.reservationCount.orEmpty())
                holder.getView<ShapeableImageView?>(R.id.itemWarmUpImage)?.apply {
                    val margin = 14.getDpInt()
                    // The image spans the screen width minus 14 dp on each side at a 2:1 ratio; on
                    // a 1080 px screen with density 3, the margin is 42, the width 996 and the
                    // height 498.
                    val width = ScreenUtil.screenWidth - 2 * margin
                    //宽高比:2:1
                    val actualWidth = width
                    val actualHeight = actualWidth/2
                    val layoutParams = ConstraintLayout.LayoutParams(actualWidth,actualHeight)
                        .apply {
                            marginStart = margin
                            marginEnd = margin
                        }
                    setLayoutParams(layoutParams)
                    loadUrlWithSize(warmUpEntity.activityImg)
                }
                holder.getTextView(R.id.itemWarmUpType)?.apply {
                    if(warmUpEntity.activityTypeName.isNullOrBlank()){
                        gone()
                    }else {
                        visible()
                        // Only isOfficial equal to 2 picks the first background; any other value,
                        // null included, gets the second.
                        val bgId = if (warmUpEntity.isOfficial == 2) R.drawable.bg_4_6450ad else R.drawable.bg_4_bd3381
                        background = context?.resources?.getDrawable(bgId, null)
                        text(warmUpEntity.activityTypeName)
                    }
                }
                holder.setText(R.id.itemWarmUpName,warmUpEntity.activityName.orEmpty())
                holder.getView<ExpandableTextView?>(R.id.itemWarmUpDescription)?.apply {
                    setText(warmUpEntity.activityDesc.orEmpty())
                }
                holder.getView<TouchDownTextView?>(R.id.itemWarmUpSubscription)?.apply {
                    // The reserve button appears only when status is "0" and the start lies more
                    // than ten minutes ahead; a null startDt counts as 0 and fails the check. A
                    // start 15 minutes away shows reserve, while one 5 minutes away or already
                    // past shows the look button, so the last argument passed to doSubscription is
                    // always true here.
                    val startDt = warmUpEntity.startDt
                    //这里为了防止预约时间和开始时间太近10分钟，做特殊处理
                    if ("0" == warmUpEntity.status && (startDt ?: 0L) > System.currentTimeMillis() &&
                        (startDt ?: 0L)-System.currentTimeMillis() > timeTen){
                        isSelected = true
                        setText(context?.getString(R.string.title_wrap_up_subscription))
                        // The behaviour report runs on every bind, so it fires again each time the
                        // row is rebound, for example after scrolling back into view.
                        AppApi.uploadBehavior("活动预告", "", "浏览", "活动页面", "预约按钮")
                        setOnClickListener {
                            warmUpListListener?.doSubscription(warmUpEntity.id.orEmpty(), warmUpEntity.roomId.orEmpty(), warmUpEntity.userId.orEmpty(),"0" == warmUpEntity.status)
                        }

                    }else{
                        setText(context?.getString(R.string.wrap_up_look))
                        AppApi.uploadBehavior("活动预告", "", "浏览", "活动页面", "去看看按钮")
                        isSelected = true
                        setOnClickListener {
                            //已在聊天室且无后台房间时，仅当房间不同才发送加入事件
                            if (CommonInfoProvider.isInChatRoom && !CommonInfoProvider.hasRoomInBackTask){
                                val roomId = RoomDataCenter.instance.roomId
                                // TextUtils.equals also handles a null current room id, which
                                // never equals the non-null orEmpty value, so the join event is
                                // then posted.
                                if(!TextUtils.equals(roomId, warmUpEntity.roomId.orEmpty())) {
                                    EventBus.getDefault().post(EventJoinRoom(warmUpEntity.roomId.orEmpty(),""))
                                }
                            }else{
                                EventBus.getDefault().post(EventJoinRoom(warmUpEntity.roomId.orEmpty(),""))
                            }
                        }
                    }
                }
                holder.getView<LinearLayoutCompat?>(R.id.itemWarmUpRoot)?.apply {
                    setOnClickListener {
                        // A repeated tap reported by TouchUtil.isFastClick is ignored, so the
                        // details screen is opened once per tap burst.
                        if (TouchUtil.isFastClick()){
                            return@setOnClickListener
                        }
                        Navigator.nav2WrapUpDetails(mContext,warmUpEntity.id.orEmpty())
                    }
                }
            }
        }
    }
    //防止预约时间和开始时间太近10分钟，做特殊处理
    //待开播时间大于10分钟候，继续显示预约按钮
    private val timeTen= 1000*60*10
}
