/*
 * Shows the expression entities passed in the arguments and sends the tapped one either to the
 * current room or, when a p2p account is given, to that account. At most maxSize items are laid
 * out as a 4-column grid. Larger lists are split into pages, and each page becomes a child
 * instance of this same fragment inside a pager with a dot indicator. Each page holds at most
 * maxSize items, so every child takes the grid branch and nesting stops after one level. initData
 * reads both the arguments and the inflated view, so both must exist before it runs.
 */
package com.bribemex.kisslive.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.indicator.util.MagicIndicatorBinder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.ExpressionEntity
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RoomEmojiAdapter
import com.bribemex.kisslive.ui.adapter.RoomEmojiFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.util.int
import com.bribemex.kisslive.util.getDp
import com.bribemex.kisslive.util.lifecycle
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.ViewUtil
import com.linkdev.rtlviewpager.views.RtlViewPager
import kotlin.math.ceil
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.circlenavigator.ScaleCircleNavigator

@Layout(R.layout.fragment_chat_room_emoji)
class RoomEmojiFragment : BaseFragment() {
    /**
     * When this is null or blank, taps go to the room; otherwise they go to this account.
     */
    var p2pAccount: String? = null;
    /**
     * Called only after a send succeeds. Child pages get a copy of this reference when initData
     * runs, so it must be set before then.
     */
    var sendListener: SendListener? = null;
    /**
     * Page size and the grid/pager threshold: 8 items fill two rows of the 4-column grid.
     */
    private val maxSize = 8;

    // Splits the list into pages of at most maxSize entries
    private fun split(list: ArrayList<ExpressionEntity>): ArrayList<ArrayList<ExpressionEntity>> {
        val result = ArrayList<ArrayList<ExpressionEntity>>();
        // For example, 20 items give 20/8 = 2, then ceil(2.5) = 3 pages, covering 0..8, 8..16 and
        // 16..20. Fewer than 8 items, including none, give exactly one page.
        val count =
            if (list.size / this.maxSize == 0) 1 else ceil(list.size.toDouble() / this.maxSize).toInt();
        (0..(count - 1)).forEach {
            // subList is copied into a fresh ArrayList because putParcelableArrayList needs an
            // ArrayList.
            result.add(
                ArrayList(
                    list.subList(
                        it * this.maxSize,
                        if ((it * this.maxSize) + this.maxSize >= list.size) list.size else (it * this.maxSize) + this.maxSize
                    )
                )
            );
        }
        return result;
    }

    override fun initData() {
        this.p2pAccount = arguments?.getString("p2pAccount");
        val list = arguments?.getParcelableArrayList<ExpressionEntity>("data");
        if (list != null) {
            // Lists that fit on one page skip the pager and indicator.
            if (list.size <= this.maxSize) {
                view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE;
                view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
                    GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
                val adapter: RoomEmojiAdapter = RoomEmojiAdapter(list);
                adapter.setOnItemClickListener { _, _, position ->
                    if (p2pAccount === null || p2pAccount?.isBlank() == true) {
                        // Taps in the room path under the "emoji" key within 300 ms are dropped
                        // with a toast. The p2p path below has no such throttle.
                        if (TouchUtil.isFastAction(300, "emoji")) {
                            R.string.click_fast.toastNow();
                            return@setOnItemClickListener;
                        }
                        // Sends the id of the tapped item through the shared room controller and
                        // notifies the listener immediately, without waiting for a result.
                        RoomDataCenter.instance.controller.sendEmoji(adapter.data[position].id);
                        this.sendListener?.onSend();
                    } else {
                        // In the p2p path, the listener is notified only on success. An API error
                        // shows the server's message, and a network error shows a generic string.
                        ChatRoomApi.sendP2PExpression(
                            adapter.data[position].id,
                            p2pAccount
                        ).lifecycle(this).subscribe(object : DefaultSubscriber<Any>() {
                            override fun onSuccess(data: Any?) {
                                sendListener?.onSend()
                            }

                            override fun onApiError(code: Int, message: String?, data: Any?) {
                                message.toast()
                            }

                            override fun onNetError(message: String?) {
                                R.string.net_error.toast();
                            }
                        })
                    }
                };
                view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter;
            } else {
                view?.findViewById<RtlViewPager>(R.id.emojiChildViewPager)?.visibility =
                    View.VISIBLE;
                view?.findViewById<MagicIndicator>(R.id.indicator)?.visibility = View.VISIBLE;
                val fragments = ArrayList<RoomEmojiFragment>();
                // Each page is handed to a child under the same "data" and "p2pAccount" keys, so
                // the child sends exactly as this fragment would.
                this.split(list).forEach {
                    var fragment = RoomEmojiFragment();
                    var bundle = Bundle();
                    bundle.putParcelableArrayList("data", it);
                    bundle.putString("p2pAccount", p2pAccount)
                    fragment.arguments = bundle;
                    fragment.sendListener = sendListener;
                    fragments.add(fragment);
                }
                view?.findViewById<RtlViewPager>(R.id.emojiChildViewPager)?.adapter =
                    RoomEmojiFragmentPagerAdapter(childFragmentManager, fragments);
                view?.findViewById<MagicIndicator>(R.id.indicator)?.visibility = View.VISIBLE;
                val scaleCircleNavigator = ScaleCircleNavigator(context);
                // One dot per page.
                scaleCircleNavigator.setCircleCount(fragments.size);
                // The selected dot uses this radius plus one pixel, so the current page stands out
                // slightly.
                val radius = getDp(3.4f).int();
                scaleCircleNavigator.setMinRadius(radius);
                scaleCircleNavigator.setMaxRadius(radius + 1);
                scaleCircleNavigator.setNormalCircleColor(Color.parseColor("#E8EDF3"));
                scaleCircleNavigator.setSelectedCircleColor(resources.getColor(R.color.colorSecondary));
                // Tapping a dot jumps the pager to that page.
                scaleCircleNavigator.setCircleClickListener {
                    view?.findViewById<RtlViewPager>(R.id.emojiChildViewPager)?.setCurrentItem(it)
                }
                view?.findViewById<MagicIndicator>(R.id.indicator)
                    ?.setNavigator(scaleCircleNavigator);

                MagicIndicatorBinder.bindToViewPager(
                    view?.findViewById<MagicIndicator>(R.id.indicator),
                    view?.findViewById<RtlViewPager>(R.id.emojiChildViewPager)
                );
                // Keeps every page alive, so swiping never recreates child fragments.
                view?.findViewById<RtlViewPager>(R.id.emojiChildViewPager)
                    ?.setOffscreenPageLimit(fragments.size);
                // Mirrors the indicator under right-to-left layout so the dot order follows the
                // pager's direction.
                if (ViewUtil.isRtl()) {
                    view?.findViewById<MagicIndicator>(R.id.indicator)?.rotationY = 180f;
                }
            }
        }
    }

    override fun initView(view: View?) {
    }

    /**
     * Clears the grid's layout manager and adapter, then detaches the grid from its parent.
     */
    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = null;
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = null;
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.let {
            val parent = it.parent
            if (parent != null && parent is ViewGroup) {
                parent.removeView(view?.findViewById<RecyclerView>(R.id.recyclerView))
            }
        }
    }

    /**
     * The host implements this to react after an expression is sent.
     */
    interface SendListener {
        fun onSend();
    }
}
