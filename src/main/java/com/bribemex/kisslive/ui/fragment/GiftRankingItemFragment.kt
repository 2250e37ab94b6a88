/*
 * Shows one gift ranking fetched from RoomApi, using the gift id from the fragment arguments and
 * the ranking kind held in `type`. initView subscribes to EventBus only when `type` is "1" and
 * then calls loadData. loadData shows an animated loading image and requests the ranking, then
 * bindData fills the views: the current user's row and rush button (type "1" only), the top entry
 * in its own views, and the rest in a RecyclerView. An EventGiftSendSuccess event reloads the
 * ranking while the view exists.
 */
package com.bribemex.kisslive.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventGiftSend
import com.bribemex.kisslive.eventbus.EventGiftSendSuccess
import com.bribemex.kisslive.eventbus.EventRankingWebUrlGet
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.net.apis.RoomApi
import com.bribemex.kisslive.net.bean.resp.RespGiftRanking
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.GiftRankingAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.setNick
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(value = R.layout.fragment_gift_ranking_item)
class GiftRankingItemFragment : BaseFragment() {

    /**
     * The value "1" turns on the user's own row, the rush button, the EventRankingWebUrlGet post
     * and the EventBus subscription; any other value hides the own row. Callers set it before the
     * fragment is attached, and it is restored from the saved bundle.
     */
    var type = "1"
    /**
     * Holds the entries after the first one. The item decoration reads its size to find the last
     * row, so it must stay the same list that the adapter shows.
     */
    private var adapterData: List<UserEntity>? = null
    private var giftId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bundle is null on first creation, so the value set by the creator is kept; after
        // recreation the saved value wins.
        savedInstanceState?.getString("type")?.let { type = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("type", type)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration lives until onDestroy rather than until the view is destroyed, which is why
        // onEvent checks for a view.
        EventBus.getDefault().unregister(this)
        adapterData = null
    }

    private fun loadData() {
        showLoading()
        // The gift id is read again on every load, and an empty string is sent when the argument
        // is missing.
        giftId = arguments?.getString("giftId")
        // The subscription is disposed with the view lifecycle, so callbacks that call requireView
        // do not run after the view is gone.
        RoomApi.getGiftRanking(giftId ?: "", type)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(viewLifecycleOwner)))
            .subscribe(object : DefaultSubscriber<RespGiftRanking>() {
                override fun onSuccess(data: RespGiftRanking?) {
                    // A successful response with no body takes the network-error path: it shows
                    // the net_error toast, hides the loading image and leaves the old content in
                    // place.
                    if (data == null) {
                        onNetError("data exception")
                        return
                    }
                    bindData(data)
                    hideLoading()
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    // Server errors show the server's message and keep whatever was bound before.
                    msg.toast()
                    hideLoading()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toast()
                    hideLoading()
                }
            })
    }

    private fun bindData(data: RespGiftRanking) {
        if (type == "1") {
            EventBus.getDefault().post(EventRankingWebUrlGet(data.webUrl))
            requireView().findViewById<ShapeableImageView>(R.id.myAvatar).load(UserAccountProvider.instance().headImg)
            requireView().findViewById<TextView>(R.id.myNick).setNick(UserAccountProvider.instance().nickName)
            requireView().findViewById<TextView>(R.id.myRanking)?.text = data.ranking
            // When showButton is "1", the background with room for the button is used and the
            // button is shown; otherwise the other background is used and the button is hidden.
            if (data.showButton == "1") {
                requireView().findViewById<ConstraintLayout>(R.id.mineLay)?.setBackgroundResource(R.mipmap.bg_gift_ranking_mine)
                requireView().findViewById<TouchDownTextView>(R.id.rushButton)?.run {
                    visible()
                    // The listener captures this response's data and is replaced on each bind, so
                    // the dialog always uses the latest rushNum and imgUrl.
                    setOnClickListener {
                        // The escaped dollar makes the placeholder the literal text ${num}, which
                        // is replaced by rushNum; for example, a rushNum of 520 puts "520" where
                        // the placeholder was.
                        DialogProvider.showCommonDialog(
                            context.getString(R.string.gift_rush_tip).replace("\${num}", data.rushNum.toString()),
                            context.getString(R.string.gift_rush_but1),
                            context.getString(R.string.gift_rush_but2),
                            object : CommonDialog.ConfirmCallback {
                                override fun onConfirm() {
                                    // Posts the gift id and rushNum. A later EventGiftSendSuccess
                                    // brings the reload back through onEvent.
                                    EventBus.getDefault().post(
                                        EventGiftSend(
                                            giftId,
                                            data.rushNum
                                        )
                                    )
                                    // Calls behavior with the same label path as the dialog-open
                                    // call, adding the confirm choice.
                                    behavior("聊天室页面", true, "礼物", "礼物周榜", "冲上榜首", "赠送")
                                }
                            },
                            object : CommonDialog.CancelCallback {
                                override fun onCancel() {
                                    behavior("聊天室页面", true, "礼物", "礼物周榜", "冲上榜首", "取消")
                                }
                            },
                            null,
                            null,
                            data.imgUrl,
                            false
                        ).show(childFragmentManager, "rush", activity)
                        // Runs when the dialog opens, separately from the confirm and cancel
                        // calls.
                        behavior("聊天室页面", true, "礼物", "礼物周榜", "冲上榜首")
                    }
                }
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.mineLay)?.setBackgroundResource(R.mipmap.bg_gift_ranking_mine_without_button)

                requireView().findViewById<TouchDownTextView>(R.id.rushButton)?.run {
                    gone()
                }
            }
            requireView().findViewById<ConstraintLayout>(R.id.mineLay)?.visible()
        } else {
            // Any type other than "1" hides the own-ranking row completely.
            requireView().findViewById<ConstraintLayout>(R.id.mineLay)?.gone()
        }

        // A null or empty list shows the empty group in place of the body.
        if (data.userInfo == null || data.userInfo.isEmpty()) {
            requireView().findViewById<Group>(R.id.emptyGroup)?.visible()
            requireView().findViewById<ConstraintLayout>(R.id.body)?.gone()
        } else {
            requireView().findViewById<Group>(R.id.emptyGroup)?.gone()
            requireView().findViewById<ConstraintLayout>(R.id.body)?.visible()

            // The first entry fills the dedicated top-slot views, not the list. Tapping its avatar
            // passes that user's id and svipLevel to the room controller's getUserInfo.
            data.userInfo?.get(0)?.let { user ->
                requireView().findViewById<ShapeableImageView>(R.id.firstAvatar)?.run {
                    load(user.headImg)
                    setOnClickListener {
                        RoomDataCenter.instance.controller.getUserInfo(user.userId, true, user.svipLevel)
                    }
                }
                requireView().findViewById<TextView>(R.id.firstNick).setNick(user.nickName)
                requireView().findViewById<TextView>(R.id.firstDiamondTv)?.text = user.giftNum
            }

            // Only the entries from index 1 onward go to the RecyclerView; for example, 10 entries
            // give 9 rows at positions 0 to 8. With a single entry the RecyclerView is not
            // touched.
            if (data.userInfo.size > 1) {
                requireView().findViewById<RecyclerView>(R.id.recycler)?.let { rv ->
                    rv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    adapterData = data.userInfo.subList(1, data.userInfo.size)
                    rv.adapter = GiftRankingAdapter(adapterData)
                    // The tag lets the decoration be added once across reloads; without it, every
                    // reload would stack another decoration and its offsets.
                    if (rv.getTag(R.id.tag_item_decoration) != true) {
                        rv.setTag(R.id.tag_item_decoration, true)
                        rv.addItemDecoration(object : RecyclerView.ItemDecoration() {
                            override fun getItemOffsets(
                                outRect: Rect,
                                view: View,
                                parent: RecyclerView,
                                state: RecyclerView.State
                            ) {
                                super.getItemOffsets(outRect, view, parent, state)
                                // With 9 rows, only position 8 (size 9 minus 1) gets the 80dp
                                // bottom offset. Every other row gets zero on all sides.
                                val position = parent.getChildLayoutPosition(view)
                                // extra bottom space below the last item
                                outRect.set(
                                    0,
                                    0,
                                    0,
                                    if (position == (adapterData?.size ?: 0) - 1) 80.getDpInt() else 0
                                )
                            }
                        })
                    }
                }
            }
        }
    }

    override fun initView(view: View?) {
        // 注册EventBus
        if (type == "1") {
            // The isRegistered check matters because EventBus throws if the same subscriber
            // registers twice, and initView can run again for a new view.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        }
        loadData()
    }

    @Subscribe
    fun onEvent(event: EventGiftSendSuccess) {
        // The subscription outlives the view, and loadData needs viewLifecycleOwner and
        // requireView, so events that arrive without a view are ignored.
        if (view == null) return
        loadData()
    }

    private fun showLoading() {
        // The animation is shown only while the controller's context reference is still alive;
        // otherwise the request goes ahead without a loading indicator.
        RoomDataCenter.instance.controller.mContext?.get()?.let { ctx ->
            val loader = AssetStreamLoader(ctx, "loading.webp")
            val drawable = WebPDrawable(loader)

            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(drawable)
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
        }
    }

    private fun hideLoading() {
        // Runs on every response path, clearing the image and then hiding it.
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }
}
