/*
 * Shows a bottom dialog with a two-page pager of friend lists, DominoGameFriendFragment first and
 * DominoFriendFragment second, with tabs drawn by a MagicIndicator. init wires the back button,
 * builds the pager, registers the dialog on RoomDataCenter's controller and calls behavior once
 * with false. Each later page selection calls behavior with true and a last argument chosen by the
 * page. onDestroy clears the controller reference, so the controller only points at this dialog
 * while it is alive.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.Color
import androidx.viewpager.widget.ViewPager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.DominoFriendFragment
import com.bribemex.kisslive.ui.fragment.DominoGameFriendFragment
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownButton
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.sudGameType
import com.linkdev.rtlviewpager.views.RtlViewPager
import net.lucode.hackware.magicindicator.MagicIndicator

@Layout(R.layout.dialog_room_domino_invite)
class RoomDominoInviteDialog : BaseBottomAnimDialog() {

    /**
     * Indexes line up with fragmentList: title 0 belongs to the first fragment and title 1 to the
     * second.
     */
    var titleArray = arrayOf<String>()
    var fragmentList: MutableList<BaseFragment> = mutableListOf()

    private fun setViewPager() {
        // Inside apply, `this` and `context` refer to the pager, while `view!!` is still the
        // dialog's root view, which must already exist. A null context makes toString() yield the
        // text "null" as a title.
        view!!.findViewById<RtlViewPager>(R.id.domino_invite_viewPager)?.apply {
            titleArray = arrayOf(
                context?.resources?.getString(R.string.domino_play_history).toString(),
                context?.resources?.getString(R.string.domino_play_friend).toString()
            )

            fragmentList.add(DominoGameFriendFragment())
            fragmentList.add(DominoFriendFragment())

            // ViewPager does not call onPageSelected for the page shown when the adapter is first
            // set, so the opening page is reported by the call in init instead.
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int, positionOffset: Float, positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    // Only positions 0 and 1 exist; the two branches differ only in their last
                    // argument.
                    when (position) {
                        0 -> {
                            behavior(
                                "\u804a\u5929\u5ba4\u9875\u9762",
                                true,
                                sudGameType,
                                "\u597d\u53cb\u9080\u8bf7\u5217\u8868",
                                "\u4e00\u5757\u73a9\u8fc7"
                            )
                        }

                        1 -> {
                            behavior(
                                "\u804a\u5929\u5ba4\u9875\u9762",
                                true,
                                sudGameType,
                                "\u597d\u53cb\u9080\u8bf7\u5217\u8868",
                                "\u6211\u7684\u597d\u53cb"
                            )
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })

            // indicator tabs for the pager titles
            view!!.findViewById<MagicIndicator>(R.id.domino_invite_indicator)
                ?.setTitles(
                    titleArray, Color.parseColor("#9D4C04"), Color.parseColor("#574949"), 18, 16,
                    true, R.drawable.shape_ffb000_9d4c04_4dp, ViewUtil.convertDIP2PX(activity, 18),
                    ViewUtil.convertDIP2PX(activity, 5)
                    , AppUtil.getAppLanguageString() != "in"
                )

            // binds the indicator to the pager
            view!!.findViewById<MagicIndicator>(R.id.domino_invite_indicator)?.bindViewPager(this)
            // childFragmentManager ties the page fragments to this dialog's own fragment
            // lifecycle.
            adapter = BaseFragmentPagerAdapter(childFragmentManager, fragmentList)
            // A limit equal to the page count, two here, keeps both pages alive while the other is
            // shown.
            offscreenPageLimit = fragmentList.size
            // The pager neither saves nor restores its own state, such as the current item.
            isSaveEnabled = false
        }
    }

    override fun init() {
        view!!.findViewById<TouchDownButton>(R.id.domino_invite_back)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        setViewPager()

        RoomDataCenter.instance.controller.roomDominoInviteDialog = this

        // Unlike the page-selection calls, this passes false and only four arguments.
        behavior(
            "\u804a\u5929\u5ba4\u9875\u9762",
            false,
            sudGameType,
            "\u597d\u53cb\u9080\u8bf7\u5217\u8868",
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        RoomDataCenter.instance.controller.roomDominoInviteDialog = null
    }
}
