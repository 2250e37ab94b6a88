/*
 * Shows the red-envelope ranking for the current room. initView fills in the signed-in user's
 * avatar and nickname and routes the close button to the host's listener. initData shows an
 * animated loading image, requests the ranking for RoomDataCenter's room id and hands a non-null
 * response to bindData, which fills the title, the user's own rank row and the ranking list. Every
 * response path ends by hiding the loading image, and a null success body takes the network-error
 * path. The request is tied to the fragment's lifecycle through AutoDispose, and the host-supplied
 * listener is dropped in onDestroy.
 */
package com.bribemex.kisslive.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespRedEnvelopesRank
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RedEnvelopesRankAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose
import java.lang.ref.SoftReference
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.fragment_red_envelopes_rank_room)
class RedEnvelopesRankRoomFragment : BaseFragment() {

    /**
     * Set by the host to receive the close action; cleared in onDestroy so the destroyed fragment
     * no longer references the host.
     */
    var listener: PageListener? = null

    override fun initView(view: View?) {
        requireView().findViewById<TouchDownImageView>(R.id.closeIv)?.setOnClickListener {
            listener?.close()
        }
        // Avatar and nickname come from the signed-in account rather than the ranking response, so
        // they appear before the request completes.
        Loader.load(
            StringUtil.getImageUrl(UserAccountProvider.instance().headImg, ""),
            requireView().findViewById<ShapeableImageView>(R.id.myAvatar)
        )
        requireView().findViewById<TextView>(R.id.myNick)?.text = parseNick(UserAccountProvider.instance().nickName)
    }

    override fun initData() {
        showLoading()
        // Passes the current room id, while the server page passes null; AutoDispose disposes the
        // subscription on the matching lifecycle end event, so the callbacks below, which call
        // requireView, are not delivered after that.
        ChatRoomApi.redEnvelopesRank(RoomDataCenter.instance.roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe(object : DefaultSubscriber<RespRedEnvelopesRank>() {
                // Shows the server's message; each error path must hide the loading image itself,
                // or the animation stays on screen.
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    msg.toast()
                    hideLoading()
                }

                override fun onNetError(msg: String?) {
                    R.string.net_error.toast()
                    hideLoading()
                }

                // A null body is handled as a network error, so the user gets the generic
                // net_error toast and the loading image is still hidden.
                override fun onSuccess(t: RespRedEnvelopesRank?) {
                    t?.let {
                        bindData(it)
                        hideLoading()
                    } ?: onNetError(null)
                }
            })
    }

    @SuppressLint("SetTextI18n")
    private fun bindData(rank: RespRedEnvelopesRank) {
        // Title and subtitle are looked up by the app language string; contentTv is made visible
        // only when a subtitle exists for that language.
        requireView().findViewById<TextView>(R.id.title)?.text = rank.title.get(AppUtil.getAppLanguageString())
        rank.subtitle.get(AppUtil.getAppLanguageString())?.let {
            requireView().findViewById<TextView>(R.id.contentTv)?.text = it
            requireView().findViewById<TextView>(R.id.contentTv)?.visibility = View.VISIBLE
        }
        // The user's own rank row and its shadow become visible only once ranking data has
        // arrived.
        requireView().findViewById<ConstraintLayout>(R.id.myRankLay)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.shadowIv)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.myRank)?.text =
            when {
                // A ranking above zero is shown after the rank label, e.g. 3 gives the label
                // followed by 3; zero or a negative value shows the no-rank string instead.
                rank.myRanking.ranking > 0 -> "${resources.getString(R.string.red_envelopes_title_rank)}${rank.myRanking.ranking}"
                else -> resources.getString(R.string.red_envelopes_no_rank)
            }

        requireView().findViewById<TextView>(R.id.myDiamond)?.text =
            "${resources.getString(R.string.red_envelopes_title_gold)}${rank.myRanking.todayGiveOutDiamond}"
        // The gap line is shown only from rank 2 down, so rank 1 and unranked values (0 or less)
        // leave myGap in its layout state.
        if (rank.myRanking.ranking > 1) {
            requireView().findViewById<TextView>(R.id.myGap)?.text =
                "${resources.getString(R.string.red_envelopes_title_gap)}${rank.myRanking.distance}"
            requireView().findViewById<TextView>(R.id.myGap)?.visibility = View.VISIBLE
        }
        // A null or empty list shows the empty image and never sets up the RecyclerView.
        if (rank.rankingInfo.isNullOrEmpty()) {
            requireView().findViewById<ImageView>(R.id.emptyIv)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.run {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                ViewUtil.setNoFlash(this)
                adapter = RedEnvelopesRankAdapter(rank.rankingInfo)
                addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        super.getItemOffsets(outRect, view, parent, state)
                        // Only the last adapter position gets a 55 dp bottom offset, so the final
                        // row sits 55 dp above the end of the scrollable content.
                        val itemPosition = parent.getChildPosition(view)
                        // Extra space below the last item
                        if (itemPosition == parent.adapter!!.itemCount - 1) {
                            outRect.bottom = ViewUtil.convertDIP2PX(context, 55)
                        }
                    }
                })
            }
        }
    }

    private fun showLoading() {
        // The animation is loaded only while the room controller holds a non-null SoftReference
        // whose activity has not been cleared; otherwise nothing is shown, and hideLoading still
        // clears and hides the view.
        val mContext: SoftReference<FragmentActivity>? =
            RoomDataCenter.instance.controller.mContext
        if (mContext != null) {
            val activity = mContext.get()
            if (activity != null) {
                // Decodes loading.webp from the app assets through the activity and puts it on
                // loadingView before making it visible.
                val loader = AssetStreamLoader(activity, "loading.webp")
                val webp = WebPDrawable(loader)
                requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(webp)
                requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
            }
        }
    }

    private fun hideLoading() {
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }

    override fun onDestroy() {
        super.onDestroy()
        listener = null
        "room onDestroy".log()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        "room onDestroyView".log()
    }

    override fun onDetach() {
        super.onDetach()
        "room onDetach".log()
    }

    /**
     * Implemented by the host; close is the only action this page raises.
     */
    interface PageListener {
        fun close()
    }
}
