/*
 * Shows a paged warm-up ranking. Pull-to-refresh and load-more ask the injected presenter for data
 * with an activity id from the intent, and the presenter answers through bindData or getError.
 * bindData fills the totals and the viewer's own row, then drops users already shown, using a
 * Bloom filter that is rebuilt on each refresh. On refresh it puts up to three leaders on the
 * podium and the rest in the list, while load-more pages are appended to the list. The filter and
 * the list adapter persist between pages, so users are filtered across every page since the last
 * refresh.
 */
package com.bribemex.kisslive.ui.activity

import android.annotation.SuppressLint
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.resp.WarmUpRankingTotalInfoEntity
import com.bribemex.kisslive.net.bean.resp.WarmUpRankingUserInfoEntity
import com.bribemex.kisslive.presenter.PresenterWarmUpRanking
import com.bribemex.kisslive.presenter.view.ViewWarmUpRanking
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.adapter.WarmUpRankingAdapter
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.visible
import com.google.common.hash.BloomFilter
import com.google.common.hash.Funnels
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import java.nio.charset.Charset
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_warm_up_ranking.*
import com.scwang.smartrefresh.layout.api.RefreshLayout

@Layout(R.layout.activity_warm_up_ranking)
class WarmUpRankingActivity : DaggerBaseActivity(), ViewWarmUpRanking {

    /**
     * Injected after construction and null until then, so every call on it is null-safe.
     */
    @JvmField
    @Inject
    var presenter: PresenterWarmUpRanking? = null

    /**
     * Created on the first setList call, which also attaches it to the RecyclerView; later calls
     * replace or append its data.
     */
    private var listAdapter: WarmUpRankingAdapter? = null

    /**
     * Records the userIds shown since the last refresh; each refresh replaces it with a new filter
     * sized by bloomExpectedInsertions.
     */
    private var bloomFilter: BloomFilter<String>? = null
    private val bloomExpectedInsertions = 10000
    private val bloomCharset: Charset = Charset.forName("UTF-8")

    /**
     * Both indicators are stopped because the layout does not say which request failed, and a
     * running indicator would block the next gesture.
     */
    override fun getError() {
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(data: WarmUpRankingTotalInfoEntity?, isRefresh: Boolean) {
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
        if (data != null) {
            totalNumTV?.text = data.totalScore.toString()
            personNumTV?.text = data.totalNum.toString()

            setMineData(data.userRank)

            // Rebuilt before filtering, so users from a previous refresh do not hide users on the
            // new first page.
            if (isRefresh) {
                bloomFilter = BloomFilter.create(
                    Funnels.stringFunnel(bloomCharset),
                    bloomExpectedInsertions
                )
            }

            // Keep only users the bloom filter has not seen yet
            val localList = ArrayList<WarmUpRankingUserInfoEntity>()
            if (data.userBoardCastRankList.isNullOrEmpty().not()) {
                data.userBoardCastRankList?.forEach {
                    // Keeps only users the filter reports as unseen and records each one, so a
                    // userId repeated within one page survives only once; for example, page [A, B,
                    // A] becomes [A, B].
                    if (bloomFilter?.mightContain(it.userId) == false) {
                        bloomFilter?.put(it.userId)
                        localList.add(it)
                    }
                }
                // Replaced only when the page was non-empty; a null or empty list is left as
                // received.
                data.userBoardCastRankList = localList
            }

            // Every podium slot and the list are cleared first, so a shorter result leaves none of
            // the previous leaders behind.
            if (isRefresh) {
                setTop1Data(null, null, null, null)
                setTop2Data(null, null, null, null)
                setTop3Data(null, null, null, null)
                // An emptied podium slot opens no profile.
                top1Lay?.setOnClickListener(null)
                top2Lay?.setOnClickListener(null)
                top3Lay?.setOnClickListener(null)
                // With isRefresh true this either creates the adapter with no rows or calls
                // setNewData with an empty list.
                setList(emptyList(), isRefresh)
                if (!data.userBoardCastRankList.isNullOrEmpty()) {
                    val dataCount = data.userBoardCastRankList?.size ?: 0

                    // With one to three users, only the podium is filled and the list stays empty;
                    // for example, 5 users put users 1–3 on the podium and users 4–5 in the list.
                    when (dataCount) {
                        1 -> {
                            val top1Item = data.userBoardCastRankList?.getOrNull(0)
                            setTop1Data(
                                top1Item?.userId,
                                top1Item?.headImg,
                                top1Item?.nickName,
                                top1Item?.score
                            )
                        }
                        2 -> {
                            val top1Item = data.userBoardCastRankList?.getOrNull(0)
                            setTop1Data(
                                top1Item?.userId,
                                top1Item?.headImg,
                                top1Item?.nickName,
                                top1Item?.score
                            )

                            val top2Item = data.userBoardCastRankList?.getOrNull(1)
                            setTop2Data(
                                top2Item?.userId,
                                top2Item?.headImg,
                                top2Item?.nickName,
                                top2Item?.score
                            )
                        }
                        3 -> {
                            val top1Item = data.userBoardCastRankList?.getOrNull(0)
                            setTop1Data(
                                top1Item?.userId,
                                top1Item?.headImg,
                                top1Item?.nickName,
                                top1Item?.score
                            )

                            val top2Item = data.userBoardCastRankList?.getOrNull(1)
                            setTop2Data(
                                top2Item?.userId,
                                top2Item?.headImg,
                                top2Item?.nickName,
                                top2Item?.score
                            )

                            val top3Item = data.userBoardCastRankList?.getOrNull(2)
                            setTop3Data(
                                top3Item?.userId,
                                top3Item?.headImg,
                                top3Item?.nickName,
                                top3Item?.score
                            )
                        }
                        else -> {
                            // This branch is reached only with four or more users, so take(3)
                            // always yields all three podium entries.
                            val topList = data.userBoardCastRankList?.take(3)

                            val top1Item = topList?.getOrNull(0)
                            setTop1Data(
                                top1Item?.userId,
                                top1Item?.headImg,
                                top1Item?.nickName,
                                top1Item?.score
                            )

                            val top2Item = topList?.getOrNull(1)
                            setTop2Data(
                                top2Item?.userId,
                                top2Item?.headImg,
                                top2Item?.nickName,
                                top2Item?.score
                            )

                            val top3Item = topList?.getOrNull(2)
                            setTop3Data(
                                top3Item?.userId,
                                top3Item?.headImg,
                                top3Item?.nickName,
                                top3Item?.score
                            )

                            // drop(3) leaves users from the fourth onward for the list, matching
                            // the three shown on the podium.
                            val list = data.userBoardCastRankList?.drop(3)
                            setList(list, isRefresh)
                        }
                    }
                }
            } else {
                // Load-more pages skip the podium and go straight into the list, where they are
                // appended.
                setList(data.userBoardCastRankList, isRefresh)
            }
        }
    }

    override fun initData() {
        // Falls back to an empty string when the extra is missing; the same id is used for both
        // refresh and load-more.
        val activityId = intent?.getStringExtra("JUMP_WARM_UP_RANKING") ?: ""
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                presenter?.loadMore(activityId)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter?.refresh(activityId)
            }
        })
        refreshLayout?.setEnableLoadMore(true)
        refreshLayout?.setEnableRefresh(true)
        // autoRefresh fires onRefresh, so the first page loads through the same presenter path as
        // a manual pull.
        refreshLayout?.autoRefresh()
    }

    override fun initView() {
        setupSystemBar(R.color.transparent)
        backIv?.setOnClickListener {
            finishActivity()
        }
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    private fun setList(
        list: List<WarmUpRankingUserInfoEntity>?,
        isRefresh: Boolean
    ) {
        // On the first call isRefresh is ignored: the adapter starts with whatever list is passed,
        // and the vertical layout manager is attached once.
        if (listAdapter == null) {
            listAdapter = WarmUpRankingAdapter(list.orEmpty().toMutableList())
            findViewById<RecyclerView>(R.id.list)?.layoutManager =
                LinearLayoutManager(
                    this@WarmUpRankingActivity,
                    LinearLayoutManager.VERTICAL,
                    false
                )
            findViewById<RecyclerView>(R.id.list)?.adapter = listAdapter
        } else {
            if (isRefresh) {
                listAdapter?.setNewData(list ?: emptyList())
            } else {
                listAdapter?.addData(list ?: emptyList())
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setMineData(userInfo: WarmUpRankingUserInfoEntity?) {
        if (userInfo != null) {
            // A blank avatar skips the whole row, leaving mineLay in whatever visibility it
            // already had.
            if (userInfo.headImg.isNullOrBlank()) return

            mineLay?.visible()
            // The rank digits are rebuilt on every call, after the old ones are removed.
            mineRanking?.removeAllViews()
            // After removeAllViews this holds whenever mineRanking exists, so the digits are
            // always rebuilt.
            if (mineRanking?.childCount == 0) {
                // Ranks 1–9 get a leading zero, while other ranks print as they are and negatives
                // print as 0; for example, rank 7 gives "07" (images 0 and 7), rank 12 gives "12",
                // and rank -3 gives "0".
                var rankingString: String =
                    when (userInfo.rank) {
                        in 1L..9L -> {
                            "0${userInfo.rank}"
                        }
                        else -> {
                            (if (userInfo.rank >= 0L) userInfo.rank else 0L).toString()
                        }
                    }
                // Each character becomes its own image view, in string order from left to right.
                for (ch in rankingString.toCharArray()) {
                    val iv = AppCompatImageView(this)
                    iv.layoutParams = LinearLayoutCompat.LayoutParams(13.getDpInt(), 27.getDpInt())
                    iv.setImageResource(getNumResource(ch))
                    mineRanking?.addView(iv)
                }
            }

            // The suffix string is passed through to the image loader together with the avatar
            // URL.
            mineHead?.loadUrlWithNoPlaceHolder(userInfo.headImg, "_100x100_50_100")
            mineName?.text = parseNick(userInfo.nickName)
            mineScoreTV?.text = userInfo.score.toString()
        }
    }

    private fun setTop1Data(
        userId: String?,
        headImg: String?,
        name: String?,
        score: Long?
    ) {
        // When called with nulls, as on refresh, the name and score texts are cleared.
        top1Head?.loadUrlWithNoPlaceHolder(headImg, "_200x200_100_100")
        top1NameTv?.text = name
        top1ScoreTv?.text = score?.toString()
        // The listener captures this call's userId and passes an empty string when it is null;
        // refresh clears the listener afterwards, so only filled slots stay clickable.
        top1Lay?.setOnClickListener {
            Navigator.navToProfile(this, userId ?: "")
        }
    }

    /**
     * Works like setTop1Data, for the second podium slot.
     */
    private fun setTop2Data(
        userId: String?,
        headImg: String?,
        name: String?,
        score: Long?
    ) {
        top2Head?.loadUrlWithNoPlaceHolder(headImg, "_200x200_100_100")
        top2NameTv?.text = name
        top2ScoreTv?.text = score?.toString()
        top2Lay?.setOnClickListener {
            Navigator.navToProfile(this, userId ?: "")
        }
    }

    /**
     * Works like setTop1Data, for the third podium slot.
     */
    private fun setTop3Data(
        userId: String?,
        headImg: String?,
        name: String?,
        score: Long?
    ) {
        top3Head?.loadUrlWithNoPlaceHolder(headImg, "_200x200_100_100")
        top3NameTv?.text = name
        top3ScoreTv?.text = score?.toString()
        top3Lay?.setOnClickListener {
            Navigator.navToProfile(this, userId ?: "")
        }
    }

    /**
     * Looks up the mipmap named "ic_num_warm_up_w_" plus the digit character; getIdentifier
     * returns 0 when no such resource exists, and 0 is also returned when resources is null.
     */
    private fun getNumResource(ch: Char): Int {
        return resources?.getIdentifier(
            "ic_num_warm_up_w_$ch",
            "mipmap",
            "com.bribemex.kisslive"
        ) ?: 0
    }
}
