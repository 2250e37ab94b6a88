/*
 * Shows the SVIP ranking screen: initData asks the injected presenter to load, and the presenter
 * answers through the ViewSVIPRanking callbacks, chiefly bindData with the response. bindData
 * fills the current user's row first, then puts up to three leading entries into fixed podium
 * slots, and hands any entries past the third to a RecyclerView adapter. initView sets the title,
 * back button and a screen-sized top background, which onDestroy clears again. showLoading and
 * hideLoading only forward to the base activity's loading dialog.
 */
package com.bribemex.kisslive.ui.activity

import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.resp.CurrentUserInfo
import com.bribemex.kisslive.net.bean.resp.Ranking
import com.bribemex.kisslive.net.bean.resp.RespSVipRankingListContent
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.presenter.PresenterSVIPRanking
import com.bribemex.kisslive.presenter.view.ViewSVIPRanking
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.adapter.SVIPRankingAdapter
import com.bribemex.kisslive.ui.view.VerticalImageSpan
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.SVipResProvider
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.ViewUtil
import com.google.android.material.imageview.ShapeableImageView
import javax.inject.Inject

@Layout(R.layout.activity_s_vip_ranking)
class SVIPRankingActivity : DaggerBaseActivity(), ViewSVIPRanking {
    /**
     * Filled by Dagger injection; calls go through ?. so nothing happens if it is still null.
     */
    @Inject
    @JvmField
    var presenter: PresenterSVIPRanking? = null
    /**
     * Created only on the first setList call, which happens only when the ranking has four or more
     * entries; otherwise it stays null.
     */
    private var listAdapter: SVIPRankingAdapter? = null
    override fun initView() {
        findViewById<AppCompatTextView>(R.id.titleName)?.apply {
            text = this@SVIPRankingActivity.resources?.getString(R.string.title_s_vip_ranking)
        }
        setupSystemBar(R.color.transparent)
        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener {
            finishActivity()
        }
        findViewById<AppCompatImageView>(R.id.topBgIV)?.apply {
            // The background bitmap is decoded with the screen width and height passed as the
            // target size, then wrapped as the view's background rather than its image source.
            background = BitmapDrawable(
                ImageUtil.decodeBitmapConsideringSize(
                    this@SVIPRankingActivity.resources, R.mipmap.bg_activity_s_vip_ranking_top,
                    ViewUtil.getScreenSize(this@SVIPRankingActivity).width(),
                    ViewUtil.getScreenSize(this@SVIPRankingActivity).height()
                )
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base onDestroy and applies the util clear extension to the same view that
        // initView filled.
        findViewById<AppCompatImageView>(R.id.topBgIV)?.apply {
            clear()
        }
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun initData() {
        presenter?.loadData()
    }

    /**
     * Example: a list of 5 puts entries 0, 1 and 2 on the podium and entries 3 and 4 in the list;
     * a list of 2 fills slots 1 and 2, leaves slot 3 as laid out and never calls setList.
     */
    override fun bindData(content: RespSVipRankingListContent?) {
        setMineData(content?.currentUserInfo)
        // A null or empty list leaves the podium and the list untouched, but the user's own row
        // has already been bound above.
        content?.rankingList?.also { list ->
            if (list.isNotEmpty()) {
                when (list.size) {
                    1 -> {
                        setTop1Data(
                            list[0].userId,
                            list[0].userHead,
                            list[0].userName,
                            list[0].score,
                            list[0].svipLevel
                        )
                    }

                    2 -> {
                        setTop1Data(
                            list[0].userId,
                            list[0].userHead,
                            list[0].userName,
                            list[0].score,
                            list[0].svipLevel
                        )
                        setTop2Data(
                            list[1].userId,
                            list[1].userHead,
                            list[1].userName,
                            list[1].score,
                            list[1].svipLevel
                        )
                    }

                    3 -> {
                        setTop1Data(
                            list[0].userId,
                            list[0].userHead,
                            list[0].userName,
                            list[0].score,
                            list[0].svipLevel
                        )
                        setTop2Data(
                            list[1].userId,
                            list[1].userHead,
                            list[1].userName,
                            list[1].score,
                            list[1].svipLevel
                        )
                        setTop3Data(
                            list[2].userId,
                            list[2].userHead,
                            list[2].userName,
                            list[2].score,
                            list[2].svipLevel
                        )
                    }

                    else -> {
                        // With four or more entries take(3) always yields exactly three items, so
                        // indexes 0 to 2 are valid here.
                        val top3Data = list.take(3)
                        setTop1Data(
                            top3Data[0].userId,
                            top3Data[0].userHead,
                            top3Data[0].userName,
                            top3Data[0].score,
                            top3Data[0].svipLevel
                        )
                        setTop2Data(
                            top3Data[1].userId,
                            top3Data[1].userHead,
                            top3Data[1].userName,
                            top3Data[1].score,
                            top3Data[1].svipLevel
                        )

                        setTop3Data(
                            top3Data[2].userId,
                            top3Data[2].userHead,
                            top3Data[2].userName,
                            top3Data[2].score,
                            top3Data[2].svipLevel
                        )
                        // Only entries from the fourth onward go to the RecyclerView, so the
                        // podium users are not repeated there.
                        setList(list.drop(3))
                    }
                }

            }
        }
    }

    /**
     * The layout manager is reset on every call, while the adapter is built only when none exists
     * yet, from a mutable copy of the list; a null list gives an empty adapter.
     */
    private fun setList(list: List<Ranking>?) {
        findViewById<RecyclerView>(R.id.list)?.apply {
            layoutManager = LinearLayoutManager(this@SVIPRankingActivity, RecyclerView.VERTICAL, false)
        }
        if (listAdapter == null) {
            listAdapter = SVIPRankingAdapter(list.orEmpty().toMutableList())
            findViewById<RecyclerView>(R.id.list)?.apply {
                adapter = listAdapter
            }
        }
    }

    /**
     * The row is shown only when info is present and has a non-blank userHead; otherwise mineLay
     * keeps the visibility set by the layout.
     */
    private fun setMineData(info: CurrentUserInfo?) {
        if (info != null && !info.userHead.isNullOrBlank()) {
            findViewById<Group>(R.id.mineLay)?.visible()

            // A rank of 7 shows "7"; zero or any negative rank shows "-".
            if (info.rank > 0) {
                findViewById<AppCompatTextView>(R.id.mineRanking)?.text = info.rank.toString()
            } else {
                findViewById<AppCompatTextView>(R.id.mineRanking)?.text = "-"
            }
            findViewById<ShapeableImageView>(R.id.mineHead)?.apply {
                loadUrlWithNoPlaceHolder(info.userHead, "_200x200_100_100")
            }
            findViewById<AppCompatTextView>(R.id.mineName)?.apply {
                text = parseNick(info.userName)
            }
            findViewById<AppCompatImageView>(R.id.sVipIV)?.apply {
                // When the provider returns null or blank for this level, the badge view is hidden
                // instead of loaded.
                val img = SVipResProvider.getStaticImg(info.svipLevel)
                if (!img.isNullOrBlank()) loadUrlWithNoPlaceHolder(img, "_200x200_0_100")
                else this.gone()
            }
            findViewById<AppCompatTextView>(R.id.mineGoldTv)?.apply {
                val ssb = SpannableStringBuilder()
                val score = info.score
                ssb.append(score.toString())
                //添加金币图标
                val imageSpan = VerticalImageSpan(mContext, R.mipmap.ic_transfer_gold)
                imageSpan.setImageSize(getDpInt(28), getDpInt(28))
                // The span runs from the length before the space to the length after it, so it
                // covers exactly that one space. For example, score 1500 gives "1500 " with the
                // icon on index 4 to 5; the icon here is 28dp against 20dp on the podium.
                val start = ssb.length
                ssb.append(" ")
                ssb.setSpan(imageSpan, start, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                text = ssb
            }
            findViewById<AppCompatTextView>(R.id.topGoldTv)?.apply {
                // Every "xxx" in the resource string is replaced, ignoring case, with
                // prevUserCoinsDiff.
                text = this@SVIPRankingActivity.resources?.getString(R.string.ranking_top_place)?.replace("xxx",info.prevUserCoinsDiff.toString(), true)
            }

        }
    }


    /**
     * Fills the first podium slot; every argument may be null, and unlike the user's row the name
     * is set as given, without parseNick.
     */
    private fun setTop1Data(
        userId: String?,
        userHead: String?,
        userName: String?,
        score: Int?,
        svipLevel: Int?
    ) {
        findViewById<ShapeableImageView>(R.id.top1Head)?.apply {
            loadUrlWithNoPlaceHolder(userHead, "_200x200_100_100")
        }
        findViewById<AppCompatTextView>(R.id.top1NameTv)?.apply {
            text = userName
        }

        // The badge is hidden when no image exists for svipLevel.
        findViewById<AppCompatImageView>(R.id.top1SVipIV)?.apply {
            val img = SVipResProvider.getStaticImg(svipLevel)
            if (!img.isNullOrBlank()) loadUrlWithNoPlaceHolder(img, "_200x200_0_100")
            else this.gone()
        }
        // Builds the score text with a trailing space that carries a 20dp coin icon, the same way
        // as the user's row.
        findViewById<AppCompatTextView>(R.id.top1GoldTv)?.apply {
            val ssb = SpannableStringBuilder()
            val score = score
            ssb.append(score.toString())
            //添加金币图标
            val imageSpan = VerticalImageSpan(mContext, R.mipmap.ic_transfer_gold)
            imageSpan.setImageSize(getDpInt(20), getDpInt(20))
            val start = ssb.length
            ssb.append(" ")
            ssb.setSpan(imageSpan, start, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text = ssb
        }
        findViewById<ConstraintLayout>(R.id.top1HeadLay)?.apply {
            // The listener captures this call's userId; a null id is passed to the profile screen
            // as an empty string.
            setOnClickListener {
                Navigator.navToProfile(this@SVIPRankingActivity, userId ?: "")
            }
        }
    }

    /**
     * Same steps as setTop1Data, applied to the second slot's top2 views.
     */
    private fun setTop2Data(
        userId: String?,
        userHead: String?,
        userName: String?,
        score: Int?,
        svipLevel: Int?
    ) {
        findViewById<ShapeableImageView>(R.id.top2Head)?.apply {
            loadUrlWithNoPlaceHolder(userHead, "_200x200_100_100")
        }
        findViewById<AppCompatTextView>(R.id.top2NameTv)?.apply {
            text = userName
        }

        findViewById<AppCompatImageView>(R.id.top2SVipIV)?.apply {
            val img = SVipResProvider.getStaticImg(svipLevel)
            if (!img.isNullOrBlank()) loadUrlWithNoPlaceHolder(img, "_200x200_0_100")
            else this.gone()
        }
        findViewById<AppCompatTextView>(R.id.top2GoldTv)?.apply {
            val ssb = SpannableStringBuilder()
            val score = score
            ssb.append(score.toString())
            //添加金币图标
            val imageSpan = VerticalImageSpan(mContext, R.mipmap.ic_transfer_gold)
            imageSpan.setImageSize(getDpInt(20), getDpInt(20))
            val start = ssb.length
            ssb.append(" ")
            ssb.setSpan(imageSpan, start, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text = ssb
        }
        // Tapping the second slot opens that user's profile, with an empty string for a null id.
        findViewById<ConstraintLayout>(R.id.top2HeadLay)?.apply {
            setOnClickListener {
                Navigator.navToProfile(this@SVIPRankingActivity, userId ?: "")
            }
        }
    }

    /**
     * Same steps as setTop1Data, applied to the third slot's top3 views.
     */
    private fun setTop3Data(
        userId: String?, userHead: String?,
        userName: String?,
        score: Int?,
        svipLevel: Int?
    ) {
        findViewById<ShapeableImageView>(R.id.top3Head)?.apply {
            loadUrlWithNoPlaceHolder(userHead, "_200x200_100_100")
        }
        findViewById<AppCompatTextView>(R.id.top3NameTv)?.apply {
            text = userName
        }

        findViewById<AppCompatImageView>(R.id.top3SVipIV)?.apply {
            val img = SVipResProvider.getStaticImg(svipLevel)
            if (!img.isNullOrBlank()) loadUrlWithNoPlaceHolder(img, "_200x200_0_100")
            else this.gone()
        }
        findViewById<AppCompatTextView>(R.id.top3GoldTv)?.apply {
            val ssb = SpannableStringBuilder()
            val score = score
            ssb.append(score.toString())
            //添加金币图标
            val imageSpan = VerticalImageSpan(mContext, R.mipmap.ic_transfer_gold)
            imageSpan.setImageSize(getDpInt(20), getDpInt(20))
            val start = ssb.length
            ssb.append(" ")
            ssb.setSpan(imageSpan, start, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text = ssb
        }
        // Tapping the third slot opens that user's profile, with an empty string for a null id.
        findViewById<ConstraintLayout>(R.id.top3HeadLay)?.apply {
            setOnClickListener {
                Navigator.navToProfile(this@SVIPRankingActivity, userId ?: "")
            }
        }
    }
}
