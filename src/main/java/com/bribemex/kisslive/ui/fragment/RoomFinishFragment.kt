/*
 * Shows the end-of-broadcast screen for a live room, in one of two layouts chosen by the
 * "isCreator" argument. initView reads the room entity handed over through NativeDataHolder and
 * shows the host's avatar, nickname and follow button; initData then asks the server for close
 * info, and bindData fills a recommendation grid and, for creators, the session stats. Tapping a
 * recommended room finishes this activity and posts an EventJoinRoom on the EventBus. Follow
 * requests go through doAttention, which wraps the call in the host activity's loading dialog.
 */
package com.bribemex.kisslive.ui.fragment

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.model.ChatRoomEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespRoomCloseInfo
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.RoomRecommendListAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownConstraintLayout
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.ScoreRuleDialog
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.toast
import com.google.android.material.imageview.ShapeableImageView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.bumptech.glide.Glide
import org.greenrobot.eventbus.EventBus
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * 直播间关播页
 */
class RoomFinishFragment : BaseFragment() {

    /**
     * Room being closed; stays null if no data was handed over or it was not a ChatRoomEntity.
     */
    private var roomEntity: ChatRoomEntity? = null
    /**
     * Set once in createView and then picks both the layout and which branches of initView and
     * bindData run.
     */
    private var isCreator: Boolean = false

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        // A missing argument or missing bundle counts as a viewer, not the creator.
        isCreator = arguments?.getBoolean("isCreator") ?: false
        return inflater.inflate(
            if (isCreator) R.layout.fragment_room_finish_creator
            else R.layout.fragment_room_finish,
            container,
            false
        )
    }

    /**
     * Uses roomEntity, so it depends on initView having already run; otherwise the request goes
     * out with a null room id.
     */
    override fun initData() {
        // AutoDispose ties the subscription to this fragment's lifecycle, so callbacks stop once
        // the scope ends.
        ChatRoomApi.getRoomCloseInfo(roomEntity?.roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespRoomCloseInfo>() {

                override fun onSuccess(t: RespRoomCloseInfo?) {
                    bindData(t)
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    // API errors only show the server message; the grid and stats stay unfilled.
                    msg.toast()
                }

                override fun onNetError(msg: String?) {
                    R.string.net_error.toast()
                }
            })
    }

    override fun initView(view: View?) {
        // Sizes the placeholder view that sits under the system bar before the rest of the layout
        // is filled.
        requireView().findViewById<SystemBarPlaceHolder>(R.id.systemHolder)!!.initHeight()
        try {
            // A failed cast is swallowed by the catch, leaving roomEntity null, so every later use
            // goes through safe calls.
            val data = NativeDataHolder.removeData("RoomFinishFragmentData")
            roomEntity = data as ChatRoomEntity?
        } catch (ignore: Exception) {
        }
        // 背景图
        try {
            // Loads the host's head image with the "_100x100_0_100" suffix added by StringUtil and
            // a 60000 ms (one minute) timeout, then puts the same drawable into both the avatar
            // and the background views.
            Glide.with(this)
                .asDrawable()
                .load(
                    StringUtil.getImageUrl(
                        roomEntity?.managerHeadImg,
                        "_100x100_0_100"
                    )
                )
                .timeout(60000)
                .into(object : CustomTarget<Drawable>() {

                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        requireView().findViewById<ShapeableImageView>(R.id.avatar)
                            ?.setImageDrawable(resource)
                        requireView().findViewById<ImageView>(R.id.background)
                            ?.setImageDrawable(resource)
                    }

                    // Left empty because the views keep the last drawable they were given.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
        requireView().findViewById<TextView>(R.id.nick)?.text = roomEntity?.managerNickName
        if (isCreator) {
            requireView().findViewById<TouchDownTextView>(R.id.aboutScoreTv)?.setOnClickListener {
                ScoreRuleDialog().show(childFragmentManager, "rule", activity)
            }
        } else {
            // A null attention flag falls back to "1", so the button shows the following state and
            // has no click action.
            setAttention(roomEntity?.isAttention ?: "1")
        }
        // Both layouts close the whole host activity from this button, not just the fragment.
        requireView().findViewById<TouchDownTextView>(R.id.close)?.setOnClickListener {
            activity?.finish()
        }
    }

    /**
     * A null response does nothing, so the screen keeps only what initView drew.
     */
    fun bindData(respRoomCloseInfo: RespRoomCloseInfo?) {
        respRoomCloseInfo?.let {
            val adapter =
                RoomRecommendListAdapter(respRoomCloseInfo.chatRoomList).apply {
                    setOnItemClickListener { _, _, position ->
                        activity?.finish()
                        // The activity finish is requested before the event is posted; the
                        // receiver gets every nullable field as "" but the roomId as is.
                        val chatRoomEntity = data[position] as ChatRoomEntity
                        EventBus.getDefault().post(
                            EventJoinRoom(
                                chatRoomEntity.roomId,
                                chatRoomEntity.roomCover ?: "",
                                chatRoomEntity.roomName ?: "",
                                chatRoomEntity.identityId ?: "",
                                chatRoomEntity.topicId ?: "",
                                chatRoomEntity.chatRoomBgImg ?: "",
                                chatRoomEntity.chatRoomGifBgImg ?: ""
                            )
                        )
                    }
                }
            // Two-column vertical grid; layouts without this view just skip the list.
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let { recyclerView ->
                recyclerView.layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
                recyclerView.adapter = adapter
            }
            if (isCreator) {
                // Builds "<this_time_score text> <score>", e.g. a score of 35 reads "<word> 35";
                // it uses context?.resources, so a detached fragment gets "null 35".
                requireView().findViewById<TextView>(R.id.title)?.text = "${
                context?.resources?.getString(
                    R.string.this_time_score
                )
                } ${respRoomCloseInfo.score}"
                // Each number likewise follows its localized word, e.g. "<visitors> 2".
                requireView().findViewById<TextView>(R.id.viewersTv)?.text =
                    "${getString(R.string.visitors)} ${respRoomCloseInfo.viewers}"
                requireView().findViewById<TextView>(R.id.newFansTv)?.text =
                    "${getString(R.string.new_fans)} ${respRoomCloseInfo.newFan}"
                requireView().findViewById<TextView>(R.id.getCoinsTv)?.text =
                    "${getString(R.string.coins)} ${respRoomCloseInfo.kCoins}"
            }
        }
    }

    /**
     * Only an exact "1" counts as followed; null, "0" or any other value shows the follow button.
     */
    private fun setAttention(status: String?) {
        if (TextUtils.equals("1", status)) {
            requireView().findViewById<TouchDownConstraintLayout>(R.id.followLay)?.apply {
                isSelected = true
            }
            requireView().findViewById<ImageView>(R.id.followIv)?.setImageResource(
                R.mipmap.ic_follow_check
            )
            // The followed state uses white text and removes the click listener, so a user can
            // follow only once from this screen.
            requireView().findViewById<TextView>(R.id.followTv)?.setTextColor(resources.getColor(R.color.white))
            requireView().findViewById<TextView>(R.id.followTv)
                ?.setText(resources.getString(R.string.following))
            requireView().findViewById<TouchDownConstraintLayout>(R.id.followLay)
                ?.setOnClickListener(null)
        } else {
            requireView().findViewById<TouchDownConstraintLayout>(R.id.followLay)?.apply {
                isSelected = false
            }
            requireView().findViewById<ImageView>(R.id.followIv)
                ?.setImageResource(R.mipmap.ic_follow_add)
            requireView().findViewById<TextView>(R.id.followTv)
                ?.setTextColor(resources.getColor(R.color.colorSecondary))
            requireView().findViewById<TextView>(R.id.followTv)
                ?.setText(resources.getString(R.string.follow))

            // 点击事件|关注
            requireView().findViewById<TouchDownConstraintLayout>(R.id.followLay)
                ?.setOnClickListener {
                    // A null manager id is sent as "".
                    doAttention(roomEntity?.managerUserId ?: "")
                }
        }
    }

    /**
     * 关注
     */
    private fun doAttention(userId: String) {
        // Each of the three callbacks below closes this loading dialog, so it is not left showing
        // after success or failure.
        showLoading()
        UserApi.doAttention(userId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any>() {

                override fun onSuccess(t: Any) {
                    // The button switches to followed without reloading roomEntity, so
                    // roomEntity.isAttention keeps its old value.
                    setAttention("1")
                    (resources.getString(R.string.do_follow)).toast()
                    hideLoading()
                }

                override fun onApiError(code: Int, msg: String, data: Any?) {
                    // API failures show the server message in a dialog with a single confirm
                    // button, not a toast.
                    DialogProvider.showCommonDialog(
                        msg,
                        resources.getString(R.string.confirm)
                    ).show(childFragmentManager, "DoAttentionFailedDialog", activity)
                    hideLoading()
                }

                override fun onNetError(msg: String) {
                    R.string.net_error.toast()
                    hideLoading()
                }
            })
    }

    /**
     * Closes the loading dialog of the host activity; does nothing when the fragment has no
     * activity.
     */
    fun hideLoading() {
        (activity as BaseActivity?)?.dismissLoadingDialog()
    }

    /**
     * Opens the host activity's loading dialog; hideLoading must be called on every path to close
     * it.
     */
    fun showLoading() {
        (activity as BaseActivity?)?.showLoadingDialog()
    }
}
