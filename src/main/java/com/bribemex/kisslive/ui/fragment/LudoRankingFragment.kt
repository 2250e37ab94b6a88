/*
 * Shows a Ludo score ranking: the first three entries go on a podium of fixed views, the rest go
 * into a paged vertical list, and the current user's own entry fills a footer. Pull-to-refresh
 * calls the presenter's refreshData and load-more calls loadData. Results come back through
 * bindData, whose isRefresh flag chooses between rebuilding the podium and list or appending a
 * page. The adapter field is the state shared across calls: it is created on the first refresh
 * that has more than three entries, then reused. initView must run first, because it registers the
 * refresh listener, starts the first load and sets the medal rows' layout managers. While the list
 * is dragged, the footer slides down out of view and slides back when scrolling stops.
 */
package com.bribemex.kisslive.ui.fragment

import android.animation.ObjectAnimator
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.resp.RespLudoRanking
import com.bribemex.kisslive.presenter.PresenterLudoRanking
import com.bribemex.kisslive.presenter.view.ViewLudoRanking
import com.bribemex.kisslive.ui.adapter.LudoRankingAdapter
import com.bribemex.kisslive.ui.adapter.MedalLittleListAdapter
import com.bribemex.kisslive.ui.fragment.base.DaggerBaseFragment
import com.bribemex.kisslive.ui.view.AvatarView
import com.bribemex.kisslive.ui.view.CountryView
import com.bribemex.kisslive.ui.view.CountryView2
import com.bribemex.kisslive.ui.view.NobilityView
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.requestProcessing
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import javax.inject.Inject
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * Implements the ViewLudoRanking callbacks. Every view is looked up again with
 * requireView().findViewById on each use, so each method here needs the fragment's view to exist
 * when it is called.
 */
@Layout(R.layout.fragment_ludo_ranking)
class LudoRankingFragment : DaggerBaseFragment(),
    ViewLudoRanking {

    @JvmField
    @Inject
    var presenter: PresenterLudoRanking? = null

    /**
     * Holds the ranking from fourth place onward. It stays null until a refresh returns more than
     * three entries, and the list decoration in initView reads its itemCount to find the last row.
     */
    private var adapter: LudoRankingAdapter? = null

    override fun initView(rootView: View?) {
        // Each of the three podium flags gets a white circle background before any data is bound.
        requireView().findViewById<CountryView2>(R.id.countryView0)?.setBg(R.drawable.shape_white_circle)
        requireView().findViewById<CountryView2>(R.id.countryView1)?.setBg(R.drawable.shape_white_circle)
        requireView().findViewById<CountryView2>(R.id.countryView2)?.setBg(R.drawable.shape_white_circle)

        // The podium medal rows scroll horizontally; bindData later gives them only an adapter and
        // spacing.
        requireView().findViewById<RecyclerView>(R.id.medal0)?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.medal1)?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.medal2)?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }

        // Each podium avatar gets a 1.5dp ring with 1.5dp padding on every side, so the image sits
        // inside the stroke instead of under it.
        requireView().findViewById<AvatarView>(R.id.avatar0)?.headView?.apply {
            strokeColor =
                ContextCompat.getColorStateList(requireContext(), R.color.color_6c658d)
            strokeWidth = getDpInt(1.5f).toFloat()
            val pd = getDpInt(1.5f)
            setPadding(pd, pd, pd, pd)
        }
        requireView().findViewById<AvatarView>(R.id.avatar1)?.headView?.apply {
            strokeColor =
                ContextCompat.getColorStateList(requireContext(), R.color.color_6c658d)
            strokeWidth = getDpInt(1.5f).toFloat()
            val pd = getDpInt(1.5f)
            setPadding(pd, pd, pd, pd)
        }
        requireView().findViewById<AvatarView>(R.id.avatar2)?.headView?.apply {
            strokeColor =
                ContextCompat.getColorStateList(requireContext(), R.color.color_6c658d)
            strokeWidth = getDpInt(1.5f).toFloat()
            val pd = getDpInt(1.5f)
            setPadding(pd, pd, pd, pd)
        }

        // A refresh asks the presenter for the list from the start, and load-more asks it for the
        // next page; both results arrive in bindData.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    presenter?.refreshData()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    presenter?.loadData()
                }
            })
        }
        // Starts the first refresh without a pull. The listener is registered above, so this
        // refresh already reaches the presenter.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableAutoLoadMore(true)
        requireView().findViewById<RecyclerView>(R.id.recycler)?.apply {
            // hide the own-ranking footer while dragging, show it again when idle
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when (newState) {
                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            hideFooter()
                        }

                        RecyclerView.SCROLL_STATE_IDLE -> {
                            showFooter()
                        }
                    }
                }
            })

            // the tag keeps the decoration from being added more than once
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

                        // Only the adapter position equal to the field adapter's last index gets a
                        // 60dp bottom offset. For example, with 17 rows, position 16 gets 60dp and
                        // positions 0 to 15 get 0. While the field adapter is null, lastIndex is
                        // -1.
                        val i = parent.getChildAdapterPosition(view)
                        val lastIndex = (adapter?.itemCount ?: 0) - 1
                        outRect.set(
                            0,
                            0,
                            0,
                            if (i == lastIndex) {
                                getDpInt(60)
                            } else {
                                getDpInt(0)
                            }
                        )
                    }
                })
            }
        }
    }

    /**
     * Slides the footer down by its own height over 200ms by animating translationY from 0 to that
     * height; a 56px-tall footer moves from 0 to 56. If the view has no height yet, the end value
     * is 0 and it does not move.
     */
    @Synchronized
    private fun hideFooter() {
        requireView().findViewById<ConstraintLayout>(R.id.footerLay)?.clearAnimation()
        ObjectAnimator.ofFloat(
            requireView().findViewById(R.id.footerLay),
            "translationY",
            0f,
            requireView().findViewById<ConstraintLayout>(R.id.footerLay)?.height?.toFloat() ?: 0f
        ).setDuration(200L).start()
    }

    /**
     * Reverses hideFooter, animating translationY from the footer's full height back to 0. Because
     * it always starts from full height, an idle state that arrives during a hide makes the footer
     * jump to the hidden position and then slide back.
     */
    @Synchronized
    private fun showFooter() {
        requireView().findViewById<ConstraintLayout>(R.id.footerLay)?.clearAnimation()
        ObjectAnimator.ofFloat(
            requireView().findViewById(R.id.footerLay),
            "translationY",
            requireView().findViewById<ConstraintLayout>(R.id.footerLay)?.height?.toFloat() ?: 0f,
            0f
        ).setDuration(200L).start()
    }

    /**
     * Part of the view contract; the presenter side decides when the loading dialog appears.
     */
    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    /**
     * Hands the fragment's own lifecycle to the caller of this view interface.
     */
    override fun lifecycle(): Lifecycle {
        return lifecycle
    }

    /**
     * Ends both the refresh and the load-more indicators, because the view does not know which of
     * the two requests failed.
     */
    override fun loadError() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
    }

    /**
     * On refresh, the podium and the list are rebuilt only when the list is non-empty, but the
     * user's own footer and finishRefresh always run. On load-more, the page is appended and
     * paging may be switched off.
     */
    override fun bindData(data: RespLudoRanking, isRefresh: Boolean) {
        if (isRefresh) {
            if (!data.rankingList.isNullOrEmpty()) {
                // Read once per refresh and captured by the medal decorations below. A decoration
                // added during an earlier refresh keeps the value from that earlier refresh.
                val isRtl = ViewUtil.isRtl()
                // the first three entries fill the podium, the rest go to the list
                data.rankingList?.take(3)?.forEachIndexed { index, _ ->
                    val userData = try {
                        data.rankingList?.get(index)
                    } catch (e: Exception) {
                        return@forEachIndexed
                    }

                    // Each index maps to its own fixed podium views; a list of two entries fills
                    // only slots 0 and 1 and leaves slot 2 as it was.
                    when (index) {
                        0 -> {
                            requireView().findViewById<AvatarView>(R.id.avatar0)?.apply {
                                updateAvatar(userData?.headImg)
                                updateBorder(
                                    userData?.headDress?.headerDressAnimationUrl,
                                    userData?.headDress?.headerDressImageUrl,
                                    userData?.nickName ?: ""
                                )
                                setOnClickListener {
                                    // Nothing more is checked before the click hands the userId,
                                    // which may be null, to navProfile.
                                    navProfile(userData?.userId)
                                }
                            }
                            requireView().findViewById<VipView>(R.id.vipView0)?.apply {
                                setVipLevel(userData?.costLevel)
                            }
                            requireView().findViewById<NobilityView>(R.id.nobility0)?.apply {
                                setNobility(userData?.nobility)
                            }
                            requireView().findViewById<CountryView2>(R.id.countryView0)?.apply {
                                setData(userData?.hometownCircularIcon, userData?.hometownAbbreviation)
                            }
                            requireView().findViewById<TextView>(R.id.nick0)?.apply {
                                text = userData?.nickName
                            }
                            requireView().findViewById<TextView>(R.id.medalValueTv0)?.apply {
                                // Builds the score text by replacing the literal placeholder
                                // ${score} in the ludo_score string with the entry's score. For
                                // example, a score of 1200 replaces the placeholder with 1200, and
                                // a null score is written as the text null.
                                text = this@LudoRankingFragment.context?.getString(R.string.ludo_score)?.replace(
                                    "\${score}", "${userData?.score}"
                                ).toString()
                            }
                            requireView().findViewById<RecyclerView>(R.id.medal0)?.apply {
                                // A new medal adapter is set on every refresh; null medals become
                                // an empty list.
                                adapter = MedalLittleListAdapter(userData?.medals ?: mutableListOf())
                                // The tag makes sure the spacing decoration is added only once per
                                // medal row, so repeated refreshes don't stack the offsets.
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

                                            // Each medal except the last gets 5dp on its trailing
                                            // side: on the right in LTR and on the left in RTL.
                                            // For example, with three medals in LTR, positions 0
                                            // and 1 get a 5dp right offset and position 2 gets
                                            // none.
                                            val i = parent.getChildAdapterPosition(view)
                                            outRect.set(
                                                if (isRtl && i != (parent.adapter?.itemCount
                                                        ?: 0) - 1
                                                ) getDpInt(5) else 0,
                                                0,
                                                if (!isRtl && i != (parent.adapter?.itemCount
                                                        ?: 0) - 1
                                                ) getDpInt(5) else 0,
                                                0
                                            )
                                        }
                                    })
                                }
                            }
                        }

                        // Second podium slot; it binds the same fields as slot 0 onto the views
                        // with suffix 1.
                        1 -> {
                            requireView().findViewById<AvatarView>(R.id.avatar1)?.apply {
                                updateAvatar(userData?.headImg)
                                updateBorder(
                                    userData?.headDress?.headerDressAnimationUrl,
                                    userData?.headDress?.headerDressImageUrl,
                                    userData?.nickName ?: ""
                                )
                                setOnClickListener {
                                    navProfile(userData?.userId)
                                }
                            }
                            requireView().findViewById<VipView>(R.id.vipView1)?.apply {
                                setVipLevel(userData?.costLevel)
                            }
                            requireView().findViewById<NobilityView>(R.id.nobility1)?.apply {
                                setNobility(userData?.nobility)
                            }
                            requireView().findViewById<CountryView2>(R.id.countryView1)?.apply {
                                setData(userData?.hometownCircularIcon, userData?.hometownAbbreviation)
                            }
                            requireView().findViewById<TextView>(R.id.nick1)?.apply {
                                text = userData?.nickName
                            }
                            requireView().findViewById<TextView>(R.id.medalValueTv1)?.apply {
                                text = this@LudoRankingFragment.context?.getString(R.string.ludo_score)?.replace(
                                    "\${score}", "${userData?.score}"
                                ).toString()
                            }
                            requireView().findViewById<RecyclerView>(R.id.medal1)?.apply {
                                adapter = MedalLittleListAdapter(userData?.medals ?: mutableListOf())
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

                                            val i = parent.getChildAdapterPosition(view)
                                            outRect.set(
                                                if (isRtl && i != (parent.adapter?.itemCount
                                                        ?: 0) - 1
                                                ) getDpInt(5) else 0,
                                                0,
                                                if (!isRtl && i != (parent.adapter?.itemCount
                                                        ?: 0) - 1
                                                ) getDpInt(5) else 0,
                                                0
                                            )
                                        }
                                    })
                                }
                            }
                        }

                        // Third podium slot; it binds the same fields onto the views with suffix
                        // 2.
                        2 -> {
                            requireView().findViewById<AvatarView>(R.id.avatar2)?.apply {
                                updateAvatar(userData?.headImg)
                                updateBorder(
                                    userData?.headDress?.headerDressAnimationUrl,
                                    userData?.headDress?.headerDressImageUrl,
                                    userData?.nickName ?: ""
                                )
                                setOnClickListener {
                                    navProfile(userData?.userId)
                                }
                            }
                            requireView().findViewById<VipView>(R.id.vipView2)?.apply {
                                setVipLevel(userData?.costLevel)
                            }
                            requireView().findViewById<NobilityView>(R.id.nobility2)?.apply {
                                setNobility(userData?.nobility)
                            }
                            requireView().findViewById<CountryView2>(R.id.countryView2)?.apply {
                                setData(userData?.hometownCircularIcon, userData?.hometownAbbreviation)
                            }
                            requireView().findViewById<TextView>(R.id.nick2)?.apply {
                                text = userData?.nickName
                            }
                            requireView().findViewById<TextView>(R.id.medalValueTv2)?.apply {
                                text = this@LudoRankingFragment.context?.getString(R.string.ludo_score)?.replace(
                                    "\${score}", "${userData?.score}"
                                ).toString()
                            }
                            requireView().findViewById<RecyclerView>(R.id.medal2)?.apply {
                                adapter = MedalLittleListAdapter(userData?.medals ?: mutableListOf())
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

                                            val i = parent.getChildAdapterPosition(view)
                                            outRect.set(
                                                if (isRtl && i != (parent.adapter?.itemCount
                                                        ?: 0) - 1
                                                ) getDpInt(5) else 0,
                                                0,
                                                if (!isRtl && i != (parent.adapter?.itemCount
                                                        ?: 0) - 1
                                                ) getDpInt(5) else 0,
                                                0
                                            )
                                        }
                                    })
                                }
                            }
                        }
                    }
                }
                // Entries after the podium feed the list. For example, 20 entries give subList(3,
                // 20), which holds 17 rows, while 3 or fewer leave the list empty.
                if ((data.rankingList?.size ?: 0) > 3) {
                    // On the first call, the adapter is created and attached with a vertical
                    // layout manager. After that, the same adapter gets its data replaced, so the
                    // initView decoration keeps reading the current count.
                    if (adapter == null) {
                        adapter = LudoRankingAdapter(data.rankingList!!.subList(3, data.rankingList!!.size))
                        requireView().findViewById<RecyclerView>(R.id.recycler)?.apply {
                            adapter = this@LudoRankingFragment.adapter
                            layoutManager = LinearLayoutManager(this@LudoRankingFragment.context, RecyclerView.VERTICAL, false)
                        }
                    } else {
                        adapter?.resetNewData(data.rankingList!!.subList(3, data.rankingList!!.size))
                    }
                    // Load-more is turned on only when a list exists, so there is a base page to
                    // append to.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                } else {
                    // With no entries beyond the podium, the list is emptied and paging stops.
                    adapter?.resetNewData(null)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                }
            }
            // The footer is bound from userData even when rankingList is empty, and finishRefresh
            // always ends the refresh indicator.
            setMyInfo(data)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        } else {
            if (!data.rankingList.isNullOrEmpty()) {
                // The whole returned page is appended as is; notifyDataSetChanged redraws every
                // row, and it also updates the last-row offset from the decoration.
                adapter?.addData(data.rankingList!!)
                adapter?.notifyDataSetChanged()
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
            // A short page ends paging. With rows at 20, a page of 12 turns load-more off, while a
            // full page of 20 leaves it on. If the presenter is null, 20 is used as the page size.
            if ((data.rankingList?.size ?: 0) < (presenter?.rows ?: 20)) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
            }
        }
    }

    /**
     * Does nothing when userData is null, which leaves the footer showing whatever it showed
     * before.
     */
    private fun setMyInfo(resp: RespLudoRanking) {
        resp.userData?.apply {
            // The ranking value is assigned to the text as is, with no formatting.
            requireView().findViewById<TextView>(R.id.myRankingTv)?.text = ranking
            requireView().findViewById<AvatarView>(R.id.myAvatar)?.apply {
                updateAvatar(headImg)
                updateBorder(
                    headDress?.headerDressAnimationUrl,
                    headDress?.headerDressImageUrl,
                    nickName ?: ""
                )
            }
            requireView().findViewById<TextView>(R.id.myNickTv)?.text = nickName
            requireView().findViewById<VipView>(R.id.myVipView)?.apply {
                setVipLevel(costLevel)
            }
            requireView().findViewById<CountryView>(R.id.myCountryView)?.apply {
                setData(hometownCircularIcon, hometownAbbreviation)
            }
            // Uses the same ${score} placeholder replacement as the podium, so a null score is
            // shown as the text null.
            requireView().findViewById<TextView>(R.id.myScoreTv)?.text = context?.getString(R.string.ludo_score)?.replace(
                "\${score}", "${score}"
            ).toString()
            requireView().findViewById<NobilityView>(R.id.myNobilityView)?.apply {
                setNobility(nobility)
            }
            // The layout manager is replaced on every call, while the spacing decoration is added
            // once because of the tag.
            requireView().findViewById<RecyclerView>(R.id.myMedalRecycler)?.apply {
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                // When medals is null, no adapter is set here, so any adapter from an earlier call
                // stays attached.
                if (medals != null) {
                    adapter = MedalLittleListAdapter(medals ?: mutableListOf())
                    val isRtl = ViewUtil.isRtl()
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

                                // Same trailing-side rule as the podium rows, but with 4dp and
                                // layout positions. If the adapter is null, the last index used
                                // for the comparison is 0.
                                val i = parent.getChildLayoutPosition(view)
                                outRect.set(
                                    if (isRtl && i != (parent.adapter?.itemCount?.minus(1) ?: 0)) getDpInt(4) else 0,
                                    0,
                                    if (!isRtl && i != (parent.adapter?.itemCount?.minus(
                                            1
                                        ) ?: 0)
                                    ) getDpInt(4) else 0,
                                    0
                                )
                            }
                        })
                    }
                }
            }
        }
    }

    private fun navProfile(userId: String?) {
        // The context may be null here if the fragment has been detached.
        Navigator.navToProfile(context, userId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the "ludoRanking" entry from requestProcessing after the base class has finished
        // its own destroy work.
        requestProcessing.remove("ludoRanking")
    }

}
