/*
 * Builds one match card's view from a FriendMatchEntity and keeps its like counter current.
 * getView inflates the layout and fills in profile fields, the voice bar and a photo strip. It
 * also wires like and dislike buttons that post an EventFriendCardRemoveCover event. Tapping a
 * thumbnail or a left or right tap zone changes which photo the large image shows. The item
 * registers itself on EventBus in getView and unregisters in onRemoved. Between those two calls,
 * each EventFriendMatchMaxUpdate refreshes the counter from CommonInfoProvider.
 */
package com.bribemex.kisslive.ui.view.card

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.eventbus.EventFriendCardRemoveCover
import com.bribemex.kisslive.eventbus.EventFriendMatchMaxUpdate
import com.bribemex.kisslive.model.FriendMatchEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.ui.adapter.FriendCardPhotoAdapter
import com.bribemex.kisslive.ui.view.CharmView
import com.bribemex.kisslive.ui.view.LikeNumView
import com.bribemex.kisslive.ui.view.NobilityView
import com.bribemex.kisslive.ui.view.SVipView
import com.bribemex.kisslive.ui.view.SexAgeView
import com.bribemex.kisslive.ui.view.UserNameView
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.ui.view.VoicePlayView
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.parse
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.ViewUtil
import java.lang.ref.SoftReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 交友卡ItemData
 */
class FriendCardItem(var data: FriendMatchEntity, context: Context) : BaseCardItem(context) {
    /**
     * Assigned only at the end of getView, so refreshMax does nothing to the view until a view has
     * been built.
     */
    private var numView: LikeNumView? = null
    /**
     * Cleared in onRemoved; the voice click calls it through a safe call, so after removal that
     * click plays nothing.
     */
    var listener: FriendCardListener? = null
    override fun getView(convertView: View?, parent: ViewGroup?): View {
        // The guard keeps a second getView call from registering the same subscriber twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // A fresh view is inflated on every call; convertView is ignored, so no state carries over
        // from an earlier view.
        val itemView = View.inflate(mContext, R.layout.item_friend_card, null)
        val leftIv = itemView.findViewById<ImageView>(R.id.leftIv)
        val rightIv = itemView.findViewById<ImageView>(R.id.rightIv)
        val holder = ViewHolder()
        holder.left = leftIv
        holder.right = rightIv
        // The holder carries the two image views on the view's tag.
        itemView.tag = holder

        val dislikeView = itemView.findViewById<ImageView>(R.id.dislikeIv)
        val likeView = itemView.findViewById<ImageView>(R.id.likeIv)
        // Dislike posts 1 and like posts 2. Each handler then clears both listeners, so one
        // inflated card can be decided only once.
        dislikeView?.setOnClickListener {
            EventBus.getDefault().post(EventFriendCardRemoveCover(1))
            behavior("\u4ea4\u53cb\u5e7f\u573a", true, "\u5339\u914d\u4ea4\u53cb", "\u4e0d\u559c\u6b22\u6309\u94ae", data.userId)
            dislikeView.setOnClickListener(null)
            likeView.setOnClickListener(null)
        }
        likeView.setOnClickListener {
            EventBus.getDefault().post(EventFriendCardRemoveCover(2))
            behavior("\u4ea4\u53cb\u5e7f\u573a", true, "\u5339\u914d\u4ea4\u53cb", "\u559c\u6b22\u6309\u94ae", data.userId)
            dislikeView.setOnClickListener(null)
            likeView.setOnClickListener(null)
        }
        /*-----------------------第一卡片数据 start-----------------------*/
        val photoView = itemView.findViewById<ImageView>(R.id.photoView)
        photoView.loadUrlWithNoPlaceHolder(data.avatar, "_300x300_0_100")
        val lickDogTv = itemView.findViewById<TextView>(R.id.lickDogTv)
        // isLike is compared as the string "1"; null or any other value hides the label.
        if ("1" == data.isLike) {
            lickDogTv?.visible()
            //写入埋点
            behavior("\u4ea4\u53cb\u5e7f\u573a", false, "\u5339\u914d\u4ea4\u53cb", "\u4ed6\u559c\u6b22\u4f60", data.userId)
        } else {
            lickDogTv.gone()
        }
        val distanceLocationTv = itemView.findViewById<TextView?>(R.id.distanceLocationTv)
        var distanceText = "${parse(data.distance)}"
        // The text shows only when at least one of distance and location is non-blank. The " / "
        // separator is added only when both are present.
        if (data.distance.isNullOrBlank() && data.location.isNullOrBlank()) {
            distanceLocationTv?.gone()
        } else {
            distanceLocationTv?.visible()
            if (!data.distance.isNullOrBlank() && !data.location.isNullOrBlank()) {
                distanceText += " / "
            }
            distanceText += "${parse(data.location)}"
            distanceLocationTv?.text = distanceText
        }
        itemView.findViewById<SexAgeView?>(R.id.sexAgeView)?.setSexAndAge(data.sex, data.age)
        itemView.findViewById<UserNameView>(R.id.nickTv).setName(data.nickName, data.svipLevel, data.nobility, Color.parseColor("#FFFFFF"), 15f)
        itemView.findViewById<SVipView?>(R.id.svipLevelView)?.setVipLevel(data.svipLevel)
        itemView.findViewById<NobilityView?>(R.id.nobilityView)?.setNobility(data.nobility)
        itemView.findViewById<VipView?>(R.id.vipLevelView)?.setVipLevel(data.costLevel)
        itemView.findViewById<CharmView?>(R.id.charmLevelView)?.setLevel(data.receiveLevel)
        val voicePlayView = itemView.findViewById<VoicePlayView?>(R.id.voiceLayout)
        // With no introduce value, the voice bar stays hidden and no click handler is set.
        if (data.introduce.isNullOrBlank()) {
            voicePlayView?.visibility = View.GONE
        } else {
            voicePlayView?.setBackground(R.mipmap.bg_friend_voice)
            voicePlayView?.visible()
            voicePlayView?.init(data.introduceLen)
            voicePlayView?.setOnClickListener {
                // Rapid repeat taps are dropped before the listener is asked to play. The view is
                // passed wrapped in a SoftReference together with the introduce value.
                if (TouchUtil.isFastClick()) return@setOnClickListener
                listener?.playVoice(SoftReference(voicePlayView), data.introduce)
                behavior("\u4ea4\u53cb\u5e7f\u573a", true, "\u5339\u914d\u4ea4\u53cb", "\u8bed\u97f3\u6761", data.userId)
            }
            behavior("\u4ea4\u53cb\u5e7f\u573a", false, "\u5339\u914d\u4ea4\u53cb", "\u8bed\u97f3\u6761", data.userId)
        }
        // The avatar is put at index 0, so the strip always starts with it, and a null photoWall
        // gives a one-item list. For example, a photo wall of 3 gives a list of 4 and the counter
        // starts at "1/4". A null avatar becomes an empty string.
        val array = ArrayList<String>(data.photoWall ?: mutableListOf())
        array.add(0, data.avatar ?: "")
        val photoSizeTv = itemView.findViewById<TextView>(R.id.photoSizeTv)
        photoSizeTv?.text = "1/${array.size}"
        val photoRecyclerView = itemView.findViewById<RecyclerView>(R.id.photoRecyclerView)
        val mAdapter = FriendCardPhotoAdapter(array)
        // Loads the chosen entry into the large image and sets the counter to position+1 over the
        // list size. Any exception in that step is printed and swallowed. The selection and scroll
        // below still run.
        mAdapter.setOnItemClickListener { adp, view, position ->
            try {
                adp?.data?.let { list ->
                    val data = list[position]
                    photoView.load(data?.toString())
                    photoSizeTv?.text = "${position + 1}/${list.size}"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            mAdapter.select(position)
            photoRecyclerView.smoothScrollToPosition(position)
        }
        if (photoRecyclerView != null) {
            // The width spec is replaced with AT_MOST 175dp, so the strip never measures wider
            // than that, whatever the parent allows.
            photoRecyclerView.layoutManager = object : LinearLayoutManager(photoRecyclerView.context, LinearLayoutManager.HORIZONTAL, false) {
                override fun setMeasuredDimension(childrenBounds: Rect, wSpec: Int, hSpec: Int) {
                    super.setMeasuredDimension(childrenBounds, View.MeasureSpec.makeMeasureSpec(getDpInt(175), View.MeasureSpec.AT_MOST), hSpec)
                }
            }
            photoRecyclerView.adapter = mAdapter

            // Puts a 7dp gap on each thumbnail's trailing side: on the left in right-to-left
            // layouts, otherwise on the right.
            photoRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    if (ViewUtil.isRtl()) {
                        outRect.left = getDpInt(7)
                    } else {
                        outRect.right = getDpInt(7)
                    }
                }
            })
            //不允许列表闪烁
            ViewUtil.setNoFlash(photoRecyclerView)
        }
        //点击进个人主页
        itemView.findViewById<View?>(R.id.profileClickView)?.setOnClickListener {
            if (TouchUtil.isFastClick()) return@setOnClickListener
            Navigator.navToProfile(mContext, data.userId)
            behavior("\u5339\u914d\u4ea4\u53cb", true, "\u4e2a\u4eba\u9875\u9762")
        }
        itemView.findViewById<View?>(R.id.rightClickView)?.setOnClickListener {
            // Steps forward and wraps around. With 4 photos and selectedIndex 3, position becomes
            // 4, which is at least the size, so it goes to 0.
            val position = mAdapter.selectedIndex + 1
            mAdapter.setOnItemClick(null, if (position >= mAdapter.data.size) 0 else position)
            behavior("\u5339\u914d\u4ea4\u53cb", true, "\u5207\u6362\u67e5\u770b\u7528\u6237\u56fe\u7247")
        }
        itemView.findViewById<View?>(R.id.leftClickView)?.setOnClickListener {
            // Steps back and wraps around. From selectedIndex 0 the position becomes -1, so it
            // goes to size-1, which is 3 for 4 photos.
            val position = mAdapter.selectedIndex - 1
            mAdapter.setOnItemClick(null, if (position < 0) mAdapter.data.size - 1 else position)
            behavior("\u5339\u914d\u4ea4\u53cb", true, "\u5207\u6362\u67e5\u770b\u7528\u6237\u56fe\u7247")
        }
        /*-----------------------第一卡片数据 end----------------------------*/

        numView = itemView.findViewById<LikeNumView?>(R.id.likeNumView)
        // Runs after numView is found so the counter is correct as soon as the card is built.
        refreshMax()
        return itemView
    }

    /**
     * Called for each EventFriendMatchMaxUpdate while this item is registered.
     */
    @Subscribe
    fun onEvent(event: EventFriendMatchMaxUpdate) {
        refreshMax()
    }

    /**
     * Undoes the registration made in getView and drops the listener. Click handlers already set
     * on built views remain.
     */
    override fun onRemoved() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        listener = null
    }

    /**
     * A negative value from getMatchMax hides the counter. Zero and above are shown as the number.
     */
    fun refreshMax() {
        val matchMax = CommonInfoProvider.getMatchMax()
        if (matchMax < 0) {
            numView?.gone()
        } else {
            numView?.setNum(matchMax)
            numView?.visible()
        }
    }

    /**
     * Holds the left and right image views that getView puts on the item view's tag.
     */
    class ViewHolder {
        var left: ImageView? = null
        var right: ImageView? = null
    }

    /**
     * The view arrives in a SoftReference, so holding it does not by itself keep the view from
     * being collected.
     */
    interface FriendCardListener {
        fun playVoice(voicePlayView: SoftReference<VoicePlayView>?, introduce: String?)
    }
}
