/*
 * Binds warm-up activity cards in two view types: a full-width banner holding one WarmUpEntity and
 * a two-line row holding a list of them shown as two smaller cards. The init block maps each type
 * value to its layout, and convert chooses a branch by holder.itemViewType, reads the payload from
 * entity.obj and casts it, and returns early when the cast fails. Tapping a card that has a roomId
 * posts EventJoinRoom on the default EventBus, so joining the room is left to whichever subscriber
 * handles that event. Start times on the current day or within the next 24 hours are relabelled
 * with the today or tomorrow string.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.net.bean.resp.WarmUpEntity
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.ui.widget.TouchDownConstraintLayout
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.loadUrlWithSize
import com.bribemex.kisslive.util.text
import com.bribemex.kisslive.util.timeStamp2DateStr
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import org.greenrobot.eventbus.EventBus

class WorldWarmUpListAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Each item's type value has to be registered here, or the base adapter has no layout to
     * inflate for it.
     */
    init {
        addItemType(Constants.WorldWarmUpType.BANNER.value,R.layout.item_world_wrap)
        addItemType(Constants.WorldWarmUpType.TWO_LINE.value,R.layout.item_world_wrap_two_line)
    }
    override fun convert(holder: BaseViewHolder?, entity: MultiItemEntity?) {
        holder?:return
        // The view type, not the payload class, chooses the branch, so a banner item must carry a
        // WarmUpEntity and a two-line item a list of them.
        if(holder.itemViewType==Constants.WorldWarmUpType.BANNER.value){
            val obj=entity?.obj
            obj?:return
            val data= obj as? WarmUpEntity
            data?: return

            // The listener is cleared explicitly because holders are reused, and a recycled card
            // would otherwise still join the previous item's room.
            if (!data.roomId.isNullOrBlank()) {
                holder.getView<TouchDownConstraintLayout>(R.id.itemWarmUpRoot)
                    ?.setOnClickListener {
                        EventBus.getDefault().post(EventJoinRoom(data.roomId,""))
                    }
            } else {
                holder.getView<TouchDownConstraintLayout>(R.id.itemWarmUpRoot)?.setOnClickListener(null)
            }

            if(!data.activityImg.isNullOrBlank()){
                val imgView=holder.getView<ShapeableImageView>(R.id.itemWarmUpImage)
                if(imgView!=null){
                    // The banner spans the screen minus 11.5dp on each side at a 2:1 ratio, e.g. a
                    // 1080px screen at density 2 gives 1080 - 2*23 = 1034 wide and 517 high.
                    val margin=11.5f.getDpInt()
                    val imgWidth=ScreenUtil.screenWidth- 2* margin
                    val imgHeight=imgWidth/2
                    imgView.layoutParams= ConstraintLayout.LayoutParams(imgWidth,imgHeight).apply {
                        marginStart=margin
                        marginEnd=margin
                    }
                    imgView.loadUrlWithNoPlaceHolder(data.activityImg)
                }
            }

            holder.getTextView(R.id.itemWarmUpType)?.apply {
                if(data.activityTypeName.isNullOrBlank()){
                    gone()
                }else{
                    visible()
                    // isOfficial equal to 2 selects the bg_4_6450ad background, and any other
                    // value, null included, selects bg_4_bd3381.
                    background= context?.resources?.getDrawable(if(data.isOfficial==2) R.drawable.bg_4_6450ad else R.drawable.bg_4_bd3381,null)
                    text(data.activityTypeName)
                }

            }
            holder.getTextView(R.id.itemWarmUpTime)?.apply {
                // The formatted string's second space-separated part is kept after a today or
                // tomorrow label; if it has no space, split()[1] throws and the catch leaves the
                // full date string shown.
                var time=timeStamp2DateStr(data.startDt)
                try {
                    if(TimeUtil.isSameDay(data.startDt?:0L,System.currentTimeMillis())){
                        time="${ resources?.getString(R.string.today)} ${time.split(" ")[1]}"
                    }else if ((data.startDt?:0L)>System.currentTimeMillis() && (data.startDt?:0L)-System.currentTimeMillis()<=1000*60*60*24){
                        time="${ resources?.getString(R.string.tomorrow)} ${time.split(" ")[1]}"
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
                text(time)
            }
            holder.getTextView(R.id.itemWarmUpDescription)?.apply {
                text(data.activityDesc)
            }
            holder.getView<ShapeableImageView>(R.id.announcerRoomCover)?.apply {
                loadUrlWithSize(data.avatar,"_50x50_25_100")
            }

            holder.getTextView(R.id.announcerRoomName).text(data.roomName)
        }else if(holder.itemViewType==Constants.WorldWarmUpType.TWO_LINE.value){
            val obj=entity?.obj
            obj?:return
            // The list is cast unchecked, so a list holding another type only fails once an
            // element is read as WarmUpEntity.
            val data= obj as? MutableList<WarmUpEntity>
            data?: return

            // Index 0 fills the first card's views and every later index writes to the second
            // card's views, so of a longer list only the last item stays visible there.
            data.forEachIndexed { index, entity ->
                val root: View
                val image: View
                val type: View
                val time: View
                val description: View
                val cover: View
                val name: View
                if(index==0) {
                    root=holder.getView(R.id.itemWarmUpRoot)
                    image=holder.getView(R.id.itemWarmUpImage)
                    type=holder.getView(R.id.itemWarmUpType)
                    time=holder.getView(R.id.itemWarmUpTime)
                    description=holder.getView(R.id.itemWarmUpDescription)
                    cover=holder.getView(R.id.announcerRoomCover)
                    name=holder.getView(R.id.announcerRoomName)
                }else{
                    root=holder.getView(R.id.itemWarmUpRoot1)
                    image=holder.getView(R.id.itemWarmUpImage1)
                    type=holder.getView(R.id.itemWarmUpType1)
                    time=holder.getView(R.id.itemWarmUpTime1)
                    description=holder.getView(R.id.itemWarmUpDescription1)
                    cover=holder.getView(R.id.announcerRoomCover1)
                    name=holder.getView(R.id.announcerRoomName1)
                }
                // The same reasoning as in the banner branch applies: recycled cards must lose a
                // stale listener when the item has no room.
                if (!entity.roomId.isNullOrBlank()) {
                    (root as TouchDownConstraintLayout).setOnClickListener {
                        EventBus.getDefault().post(EventJoinRoom(entity.roomId,""))
                    }
                } else {
                    root.setOnClickListener(null)
                }
                if(!entity.activityImg.isNullOrBlank()){
                    image.let {
                        val shapedImage=image as ShapeableImageView
                        val margin=12f.getDpInt()
                        // two cards per row, separated by an 8dp gap
                        val imgWidth=(ScreenUtil.screenWidth- 2* margin - 8.getDpInt())/2
                        // With a 1080px screen at density 3, margins of 36px and a 24px gap give
                        // (1080 - 72 - 24) / 2 = 492 wide and 246 high.
                        val imgHeight=imgWidth/2
                        shapedImage.layoutParams= ConstraintLayout.LayoutParams(imgWidth,imgHeight).apply {
                            marginStart=margin
                            marginEnd=margin
                        }
                        shapedImage.loadUrlWithNoPlaceHolder(entity.activityImg)
                    }
                }


                // The type label hides when the name is blank and otherwise takes the same
                // background choice as the banner branch.
                type.let {
                    it as AppCompatTextView
                    if(entity.activityTypeName.isNullOrBlank()){
                        it.gone()
                    }else{
                        it.visible()
                        it.background= it.context?.resources?.getDrawable(if(entity.isOfficial==2) R.drawable.bg_4_6450ad else R.drawable.bg_4_bd3381,null)
                        it.text(entity.activityTypeName)
                    }
                }
                time.let {
                    it as AppCompatTextView
                    var timeStr=timeStamp2DateStr(entity.startDt)
                    try {
                        // This is the same today and tomorrow relabelling as the banner branch,
                        // with a null startDt taken as 0.
                        if(TimeUtil.isSameDay(entity.startDt?:0L,System.currentTimeMillis())){
                            timeStr="${it.resources?.getString(R.string.today)} ${timeStr.split(" ")[1]}"
                        }else if ((entity.startDt?:0L)>System.currentTimeMillis() && (entity.startDt?:0L)-System.currentTimeMillis()<=1000*60*60*24){
                            timeStr="${ it.resources?.getString(R.string.tomorrow)} ${timeStr.split(" ")[1]}"
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                    it.text(timeStr)
                }
                description.let {
                    it as AppCompatTextView
                    it.text(entity.activityDesc)
                }
                cover.let {
                    // The cover and name are set on every item, with no blank check, unlike the
                    // image.
                    it.loadUrlWithSize(entity.avatar,"_50x50_25_100")
                }

                name.let {
                    it as TextView
                    it.text(entity.roomName)
                }
            }
        }

        }
    }
