/*
 * Shows a medal leaderboard: a header with the signed-in user's avatar, nickname, hometown and
 * medals, a podium for the first three ranked users, and a paged vertical list for everyone after
 * them. initView sets up the views and a refresh/load-more listener that forwards to the injected
 * presenter's refreshData or loadData, and initData starts the first refresh through that same
 * listener. Responses arrive in bindData: with isRefresh true it rebuilds the podium, the list and
 * the user's own rank line, and with false it appends a page. loadError only closes the spinners.
 * The list adapter is created on the first refresh that has more than three entries and is reused
 * after that.
 */
package com.bribemex.kisslive.ui.activity

import android.graphics.Rect
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.resp.RespMedalRanking
import com.bribemex.kisslive.presenter.PresenterMedalRanking
import com.bribemex.kisslive.presenter.view.ViewMedalRanking
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.adapter.MedalLittleListAdapter
import com.bribemex.kisslive.ui.adapter.MedalRankingAdapter
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.requestProcessing
import com.bribemex.kisslive.util.visible
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_medal_ranking.*

@Layout(R.layout.activity_medal_ranking)
class MedalRankingActivity : DaggerBaseActivity(), ViewMedalRanking {

    // Filled by Dagger field injection. Every call site uses ?., so if the field is never
    // injected, refresh and load-more do nothing and the page size falls back to 20.
    @JvmField
    @Inject
    var presenter: PresenterMedalRanking? = null
    // Adapter for ranks four and beyond. It stays null until a refresh returns more than three
    // entries, so resetNewData and addData before then are skipped.
    private var adapter: MedalRankingAdapter? = null

    // Header data comes from UserAccountProvider once, at setup, and is not re-read on later
    // refreshes.
    override fun initView() {
        setupSystemBar(R.color.transparent)
        systemBar?.initHeight()
        backIv?.setOnClickListener {
            finishActivity()
        }
        myAvatar?.apply {
            updateAvatar(UserAccountProvider.instance().getHeadImg())
            updateBorder(
                UserAccountProvider.instance().headDress?.headerDressAnimationUrl,
                UserAccountProvider.instance().headDress?.headerDressImageUrl,
                UserAccountProvider.instance().getNickName()
            )
        }
        myNickTv?.text = UserAccountProvider.instance().getNickName()
        myCountryView?.setData(
            UserAccountProvider.instance().user?.hometownCircularIcon,
            UserAccountProvider.instance().user?.hometownAbbreviation
        )
        // The user's own medal strip is built only when the account has a non-null medal list.
        // Otherwise the RecyclerView gets a horizontal layout manager but no adapter.
        myMedalRecycler?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            UserAccountProvider.instance().medals?.let { medals ->
                adapter = MedalLittleListAdapter(medals)
                // RTL is read once here and captured by the decoration below, so the spacing side
                // follows the direction at setup time.
                val rtl = ViewUtil.isRtl()
                addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        super.getItemOffsets(outRect, view, parent, state)
                        val position = parent.getChildLayoutPosition(view)
                        // Adds 4dp on the side that faces the next medal: left in RTL, right in
                        // LTR, and nothing on the last one. With 3 medals, positions 0 and 1 get
                        // 4dp and position 2 gets 0. The last index comes from the captured medals
                        // list, not from the adapter.
                        outRect.set(
                            if (rtl && position != medals.size - 1) 4.dpInt else 0,
                            0,
                            if (rtl.not() && position != medals.size - 1) 4.dpInt else 0,
                            0
                        )
                    }
                })
                // shift the medal list only when the country flag is shown beside it
                layoutParams = (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    marginStart = if (myCountryView?.isBodyVisible() == true) 4.dpInt else 0
                }
            }
        }

        // Pull-down calls refreshData and scrolling to the end calls loadData. Either result comes
        // back through bindData, whose isRefresh flag tells the two apart.
        refreshLayout?.apply {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    presenter?.refreshData()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    presenter?.loadData()
                }
            })
        }
        // The three podium country views share a white circular background. Their contents are set
        // later, in bindData.
        countryView0?.setBg(R.drawable.shape_white_circle)
        countryView1?.setBg(R.drawable.shape_white_circle)
        countryView2?.setBg(R.drawable.shape_white_circle)
        // Layout managers for the podium medal strips are set once here, so bindData only has to
        // swap in new adapters on each refresh.
        medal0?.layoutManager = LinearLayoutManager(medal0?.context, RecyclerView.HORIZONTAL, false)
        medal1?.layoutManager = LinearLayoutManager(medal1?.context, RecyclerView.HORIZONTAL, false)
        medal2?.layoutManager = LinearLayoutManager(medal2?.context, RecyclerView.HORIZONTAL, false)

        // Gives each podium avatar a 1.5dp ring in the medal colour, with padding of the same
        // whole-pixel size. dpInt yields an Int, so the stroke width is converted back to Float.
        avatar0?.headView?.apply {
            strokeColor = ContextCompat.getColorStateList(this@MedalRankingActivity, R.color.medal)
            strokeWidth = 1.5f.dpInt.toFloat()
            val padding = 1.5f.dpInt
            setPadding(padding, padding, padding, padding)
        }
        avatar1?.headView?.apply {
            strokeColor = ContextCompat.getColorStateList(this@MedalRankingActivity, R.color.medal)
            strokeWidth = 1.5f.dpInt.toFloat()
            val padding = 1.5f.dpInt
            setPadding(padding, padding, padding, padding)
        }
        avatar2?.headView?.apply {
            strokeColor = ContextCompat.getColorStateList(this@MedalRankingActivity, R.color.medal)
            strokeWidth = 1.5f.dpInt.toFloat()
            val padding = 1.5f.dpInt
            setPadding(padding, padding, padding, padding)
        }
    }

    override fun initData() {
        // autoRefresh fires the onRefresh callback registered in initView, so the first load
        // follows the same refreshData path as a manual pull.
        refreshLayout?.autoRefresh()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    // Inside the body, lifecycle means the Activity's lifecycle property (getLifecycle), not this
    // function, so the call does not recurse.
    override fun lifecycle(): Lifecycle = lifecycle

    // On failure, only the refresh and load-more indicators are stopped. The data already shown
    // and the load-more setting stay as they were.
    override fun loadError() {
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    // With isRefresh true, the whole screen is replaced; with false, the list gets another page.
    // In both cases the matching indicator is finished at the end.
    override fun bindData(data: RespMedalRanking, isRefresh: Boolean) {
        if (isRefresh) {
            // A refresh with a null or empty ranking list leaves the podium and the list
            // untouched, but the user's own rank line is still updated.
            if (data.rankingList.isNullOrEmpty().not()) {
                val rtl = ViewUtil.isRtl()
                // the first three entries fill the podium, the rest go to the list below
                val topList = data.rankingList?.take(3)
                // With 2 entries, indices 0 and 1 fill the first two podium slots. Index 2 throws,
                // the loop breaks, and the third slot keeps whatever it showed before.
                for (index in 0 until 3) {
                    // fewer than three entries: stop at the first missing one
                    val medalRanking = try {
                        topList?.get(index)
                    } catch (e: Exception) {
                        break
                    }
                    when (index) {
                        0 -> {
                            avatar0?.apply {
                                updateAvatar(medalRanking?.headImg)
                                updateBorder(
                                    medalRanking?.headDress?.headerDressAnimationUrl,
                                    medalRanking?.headDress?.headerDressImageUrl,
                                    medalRanking?.nickName ?: ""
                                )
                                // Each listener captures this refresh's entry, so tapping the
                                // avatar opens the profile of the user currently shown in that
                                // slot.
                                setOnClickListener {
                                    navProfile(medalRanking?.userId)
                                }
                            }
                            countryView0?.setData(
                                medalRanking?.hometownCircularIcon,
                                medalRanking?.hometownAbbreviation
                            )
                            nick0?.text = medalRanking?.nickName
                            // Prints the localized label and the entry's medal value on two
                            // separate lines.
                            medalValueTv0?.text =
                                "${mContext.getString(R.string.medal_value)}\n${medalRanking?.medalAchieveValue}"
                            medal0?.apply {
                                // A missing medal list becomes an empty adapter, so medals from
                                // the previous refresh are cleared rather than left on screen.
                                val medals = medalRanking?.medals ?: mutableListOf()
                                adapter = MedalLittleListAdapter(medals)
                                // add the spacing decoration only once per list
                                if (getTag(R.id.tag_item_decoration) != true) {
                                    setTag(R.id.tag_item_decoration, true)
                                    addItemDecoration(object : RecyclerView.ItemDecoration() {
                                        override fun getItemOffsets(
                                            outRect: Rect,
                                            view: View,
                                            parent: RecyclerView,
                                            state: RecyclerView.State
                                        ) {
                                            super.getItemOffsets(outRect, view, parent, state)
                                            // The decoration is added only once but the adapter
                                            // changes on every refresh, so it reads the parent's
                                            // live item count instead of capturing a list. Every
                                            // gap except the last is 5dp.
                                            val position =
                                                parent.getChildAdapterPosition(view)
                                            outRect.set(
                                                if (rtl && position != (parent.adapter?.itemCount ?: 0) - 1) 5.dpInt else 0,
                                                0,
                                                if (rtl.not() && position != (parent.adapter?.itemCount ?: 0) - 1) 5.dpInt else 0,
                                                0
                                            )
                                        }
                                    })
                                }
                            }
                        }
                        // Second podium slot, filled the same way as slot 0 but with the
                        // avatar1/nick1/medal1 views.
                        1 -> {
                            avatar1?.apply {
                                updateAvatar(medalRanking?.headImg)
                                updateBorder(
                                    medalRanking?.headDress?.headerDressAnimationUrl,
                                    medalRanking?.headDress?.headerDressImageUrl,
                                    medalRanking?.nickName ?: ""
                                )
                                setOnClickListener {
                                    navProfile(medalRanking?.userId)
                                }
                            }
                            countryView1?.setData(
                                medalRanking?.hometownCircularIcon,
                                medalRanking?.hometownAbbreviation
                            )
                            nick1?.text = medalRanking?.nickName
                            medalValueTv1?.text =
                                "${mContext.getString(R.string.medal_value)}\n${medalRanking?.medalAchieveValue}"
                            medal1?.apply {
                                val medals = medalRanking?.medals ?: mutableListOf()
                                adapter = MedalLittleListAdapter(medals)
                                if (getTag(R.id.tag_item_decoration) != true) {
                                    setTag(R.id.tag_item_decoration, true)
                                    addItemDecoration(object : RecyclerView.ItemDecoration() {
                                        override fun getItemOffsets(
                                            outRect: Rect,
                                            view: View,
                                            parent: RecyclerView,
                                            state: RecyclerView.State
                                        ) {
                                            super.getItemOffsets(outRect, view, parent, state)
                                            val position =
                                                parent.getChildAdapterPosition(view)
                                            outRect.set(
                                                if (rtl && position != (parent.adapter?.itemCount ?: 0) - 1) 5.dpInt else 0,
                                                0,
                                                if (rtl.not() && position != (parent.adapter?.itemCount ?: 0) - 1) 5.dpInt else 0,
                                                0
                                            )
                                        }
                                    })
                                }
                            }
                        }
                        // Third podium slot, filled the same way as slot 0 but with the
                        // avatar2/nick2/medal2 views.
                        2 -> {
                            avatar2?.apply {
                                updateAvatar(medalRanking?.headImg)
                                updateBorder(
                                    medalRanking?.headDress?.headerDressAnimationUrl,
                                    medalRanking?.headDress?.headerDressImageUrl,
                                    medalRanking?.nickName ?: ""
                                )
                                setOnClickListener {
                                    navProfile(medalRanking?.userId)
                                }
                            }
                            countryView2?.setData(
                                medalRanking?.hometownCircularIcon,
                                medalRanking?.hometownAbbreviation
                            )
                            nick2?.text = medalRanking?.nickName
                            medalValueTv2?.text =
                                "${mContext.getString(R.string.medal_value)}\n${medalRanking?.medalAchieveValue}"
                            medal2?.apply {
                                val medals = medalRanking?.medals ?: mutableListOf()
                                adapter = MedalLittleListAdapter(medals)
                                if (getTag(R.id.tag_item_decoration) != true) {
                                    setTag(R.id.tag_item_decoration, true)
                                    addItemDecoration(object : RecyclerView.ItemDecoration() {
                                        override fun getItemOffsets(
                                            outRect: Rect,
                                            view: View,
                                            parent: RecyclerView,
                                            state: RecyclerView.State
                                        ) {
                                            super.getItemOffsets(outRect, view, parent, state)
                                            val position =
                                                parent.getChildAdapterPosition(view)
                                            outRect.set(
                                                if (rtl && position != (parent.adapter?.itemCount ?: 0) - 1) 5.dpInt else 0,
                                                0,
                                                if (rtl.not() && position != (parent.adapter?.itemCount ?: 0) - 1) 5.dpInt else 0,
                                                0
                                            )
                                        }
                                    })
                                }
                            }
                        }
                    }
                }
                // Entries after the first three feed the vertical list. For example, 10 entries
                // give subList(3, 10), which is 7 rows.
                if (data.rankingList != null && data.rankingList!!.size > 3) {
                    val rankingList = data.rankingList!!.subList(3, data.rankingList!!.size)
                    // The first time, the adapter is created and attached. Inside recycler's
                    // apply, a bare adapter would mean the RecyclerView's own property, which is
                    // why the Activity field is named explicitly.
                    if (adapter == null) {
                        adapter = MedalRankingAdapter(rankingList)
                        recycler?.apply {
                            adapter = this@MedalRankingActivity.adapter
                            layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
                        }
                    } else {
                        // On later refreshes the existing adapter gets the new rows instead of
                        // being rebuilt.
                        adapter?.resetNewData(rankingList)
                    }
                    refreshLayout?.setEnableLoadMore(true)
                } else {
                    // Three entries or fewer: the list is emptied (a no-op while the adapter is
                    // still null) and load-more is turned off, since there is nothing to page.
                    adapter?.resetNewData(null)
                    refreshLayout?.setEnableLoadMore(false)
                }
            }
            // setMyInfo runs on every refresh, even when the ranking list is empty.
            setMyInfo(data)
            refreshLayout?.finishRefresh()
        } else {
            // Load-more pages are appended to the existing rows. An empty page adds nothing.
            if (data.rankingList.isNullOrEmpty().not()) adapter?.addData(data.rankingList!!)
            refreshLayout?.finishLoadMore()
            // A short page ends paging. With rows at 20, a page of 12 disables load-more. A page
            // of exactly 20 keeps it enabled, and the next page, if it is empty, turns it off.
            if ((data.rankingList?.size
                    ?: 0) < (presenter?.rows ?: 20)
            ) {
                refreshLayout?.setEnableLoadMore(false)
            }
        }
    }

    // Opens the given user's profile, then passes two fixed labels, true and the same user id to
    // behavior. A null id is forwarded unchanged to both calls.
    private fun navProfile(userId: String?) {
        Navigator.navToProfile(mContext, userId)
        behavior(
            "\u52cb\u7ae0\u6392\u884c\u699c\u9875\u9762",
            true,
            "\u4e2a\u4eba\u7528\u6237\u8d44\u6599",
            userId
        )
    }

    // Fills the user's own rank line from the same response as the podium.
    private fun setMyInfo(data: RespMedalRanking) {
        myRankingTv?.setText(data.ranking)
        myGapTv?.apply {
            // An achieveGap of -1 hides the gap line. Any other value, including 0, is shown after
            // the localized label.
            if (data.achieveGap != -1) {
                visible()
                text = "${mContext?.getString(R.string.medal_ranking_gap)}: ${data.achieveGap}"
            } else {
                gone()
            }
        }
    }

    // After the base teardown, removes the "medalRanking" key from requestProcessing.
    override fun onDestroy() {
        super.onDestroy()
        requestProcessing.remove("medalRanking")
    }
}
