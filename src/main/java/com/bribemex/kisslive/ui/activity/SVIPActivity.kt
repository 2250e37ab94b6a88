/*
 * Shows the SVIP level page. initData asks the injected presenter to load. bindData, the ViewSVIP
 * callback, takes the returned level list, appends one trailing entry, and passes that same list
 * to a top gallery banner, a bottom privileges banner and a graduated curved progress bar. The
 * page listeners keep the two banners and the progress bar's highlighted level in step. Every
 * starting position comes from the logged-in user's SVIP level, read once from
 * UserAccountProvider, and each placeholder view is hidden once its banner has been configured.
 */
package com.bribemex.kisslive.ui.activity

import android.annotation.SuppressLint
import android.graphics.drawable.BitmapDrawable
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.resp.RespSVipListContent
import com.bribemex.kisslive.net.bean.resp.SvipInfo
import com.bribemex.kisslive.net.bean.resp.SvipPrivileges
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.presenter.PresenterSVIP
import com.bribemex.kisslive.presenter.view.ViewSVIP
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.adapter.SVIPBottomAdapter
import com.bribemex.kisslive.ui.adapter.SVIPTopAdapter
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.SimpleGraduatedCurvedProgressBar
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.SVIPDirectionPop
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.ViewUtil
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener
import javax.inject.Inject

@Layout(R.layout.activity_s_vip)
class SVIPActivity : DaggerBaseActivity(), ViewSVIP {

    /**
     * Every use goes through a safe call, so a missing injection skips the load instead of
     * throwing.
     */
    @JvmField
    @Inject
    var presenter: PresenterSVIP? = null

    /**
     * Builds the score list that SVIPTopAdapter receives alongside the level list. It keeps the
     * requiredScore of each entry whose level is above 0, in list order, widened to Long. Entries
     * with level 0 or less are dropped, so the result can be shorter than the level list. An empty
     * input gives an empty list.
     */
    private fun getLevelScoreList(list: List<SvipInfo>): List<Long> {
        val scores = ArrayList<Long>()
        for (item in list) {
            if (item.level > 0)
                scores.add(item.requiredScore.toLong())
        }
        return scores
    }

    @SuppressLint("SetTextI18n")
    private fun initLevelProgressBar(loginUserSVipLevel: Int, svipInfoList: List<SvipInfo>) {
        // Returns quietly when the layout has no progress bar.
        val progressBar =
            findViewById<SimpleGraduatedCurvedProgressBar>(R.id.graduatedCurvedProgressBar)
                ?: return
        // Only entries with level 0 or higher become marks. With none, the bar is left unset.
        val tempList = svipInfoList.filter { it.level >= 0 }
        if (tempList.isEmpty()) return
        val levelCount = tempList.size
        // The bar is split into levelCount + 1 equal slots, so 3 levels give an interval of 0.25.
        val interval = 1.0f / (levelCount + 1)
        // Each mark is labelled with its required total score and its show name.
        val array = tempList.map { Pair(it.requiredTotalScore.toString(), it.showName) }
        var preLevelRequireTotalScore = 0
        var fillRatio = 0.0f
        // Each obtained level fills one whole slot. The first unobtained level fills the share of
        // its slot that accumulatedScore covers between the previous threshold and its own, and
        // then ends the loop. For example, with thresholds 100, 300 and 600, accumulated 400 and
        // the first two obtained, the fill is 0.25 + 0.25 + 0.25 × (400 − 300) / (600 − 300) ≈
        // 0.583.
        for ((index, item) in tempList.withIndex()) {
            if (item.isObtained) {
                fillRatio += interval
                // When the last entry is obtained too, part of one more slot is added, scaled by
                // how far accumulatedScore exceeds that entry's required total.
                if (index == tempList.size - 1) {
                    fillRatio += interval * (((item.accumulatedScore - item.requiredTotalScore).toFloat()) / (item.requiredTotalScore - preLevelRequireTotalScore + item.requiredTotalScore).toFloat())
                }
            } else {
                val a =
                    (item.accumulatedScore - preLevelRequireTotalScore).toFloat() / (item.requiredTotalScore - preLevelRequireTotalScore).toFloat()
                fillRatio += interval * a
                break
            }
            // The previous threshold starts at 0, so the first level's share is measured from
            // zero.
            preLevelRequireTotalScore = item.requiredTotalScore
        }
        progressBar.setDataSource(array, fillRatio, loginUserSVipLevel)
        // A user at level 0 or below still gets level 1 highlighted.
        progressBar.setCurrentHighlightLevel(if (loginUserSVipLevel > 0) loginUserSVipLevel else 1)
    }

    /**
     * Receives the same list that setTopBanner gets, so both banners page over the same levels.
     */
    private fun setBottomBanner(
        loginUserSVipLevel: Int,
        svipInfoList: List<SvipInfo>?,
        svipPrivilegesList: List<SvipPrivileges>?
    ) {
        // The banner starts on the user's level without animation. Level 3 gives page 2 and
        // adapter position 3, while level 0 or below gives page 0 and position 1. A null list
        // reaches the adapter as an empty one.
        findViewById<Banner<Any, *>>(R.id.bottomBanner)?.apply {
            addBannerLifecycleObserver(this@SVIPActivity)//添加生命周期观察者
                ?.setOnBannerListener { _, _ -> }
                ?.addOnPageChangeListener(object : OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int, positionOffset: Float, positionOffsetPixels: Int
                    ) {
                    }

                    // Page p stands for level p + 1. Moving this banner also moves the top banner
                    // and the highlight, so all three stay in step. In loop mode p is the real page
                    // while setCurrentItem takes the adapter's position, p + 1; the top banner
                    // then selects the same page, which moves this one no further.
                    override fun onPageSelected(position: Int) {
                        this@SVIPActivity.findViewById<SimpleGraduatedCurvedProgressBar>(R.id.graduatedCurvedProgressBar)
                            ?.setCurrentHighlightLevel(position + 1)
                        this@SVIPActivity.findViewById<Banner<Any, *>>(R.id.topBanner)?.setCurrentItem(position + 1, true)
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })
                ?.setAdapter(
                    SVIPBottomAdapter(
                        this@SVIPActivity, svipInfoList ?: emptyList(),
                        svipPrivilegesList ?: emptyList()
                    )
                )
                ?.setCurrentItem((if (loginUserSVipLevel > 0) loginUserSVipLevel - 1 else 0) + 1, false)
        }
        // The placeholder is hidden even when the banner view is not found.
        findViewById<ConstraintLayout>(R.id.bottomBannerPlaceHolder)?.gone()

    }


    @SuppressLint("CheckResult")
    private fun setDirectionIv(svipDescription: String?) {
        // A null or blank description hides the button, so the popup can only open when there is
        // text.
        if (svipDescription.isNullOrBlank()) {
            findViewById<TouchDownImageView>(R.id.directionIv)?.gone()
        } else {
            findViewById<TouchDownImageView>(R.id.directionIv)?.visible()
            findViewById<TouchDownImageView>(R.id.directionIv)?.setOnClickListener {
                // The description goes into NativeDataHolder under the popup's own tag before the
                // popup is built. The popup is then shown below the title, centred horizontally
                // with no offset.
                NativeDataHolder.saveData(SVIPDirectionPop.directionTag, svipDescription)
                SVIPDirectionPop(this).showBashOfAnchor(findViewById<AppCompatTextView>(R.id.titleName),
                    CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_BOTTOM), 0, 0
                )
            }
        }
    }

    /**
     * Follows the same pattern as setBottomBanner but uses SVIPTopAdapter, which gets a mutable
     * copy of the level list plus the score list from getLevelScoreList. The gallery effect is
     * applied before the adapter is set, and the same level-to-position rule picks the first page.
     */
    private fun setTopBanner(loginUserSVipLevel: Int, svipInfoList: List<SvipInfo>?) {
        findViewById<Banner<Any, *>>(R.id.topBanner)?.apply {
            addBannerLifecycleObserver(this@SVIPActivity)//添加生命周期观察者
                ?.setOnBannerListener { _, _ -> }
                ?.addOnPageChangeListener(object : OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int, positionOffset: Float, positionOffsetPixels: Int
                    ) {
                    }

                    // This mirrors the bottom banner's listener, so scrolling either banner moves
                    // the other one to the same level (adapter position p + 1) and the highlight.
                    override fun onPageSelected(position: Int) {
                        this@SVIPActivity.findViewById<SimpleGraduatedCurvedProgressBar>(R.id.graduatedCurvedProgressBar)
                            ?.setCurrentHighlightLevel(position + 1)
                        this@SVIPActivity.findViewById<Banner<Any, *>>(R.id.bottomBanner)?.setCurrentItem(position + 1, true)

                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })
                ?.setBannerGalleryEffect(18, 18)
                ?.setAdapter(
                    SVIPTopAdapter(svipInfoList.orEmpty().toMutableList(),
                        getLevelScoreList(svipInfoList ?: emptyList()), this@SVIPActivity)
                )
                ?.setCurrentItem((if (loginUserSVipLevel > 0) loginUserSVipLevel - 1 else 0) + 1, false)
        }
        findViewById<AppCompatImageView>(R.id.topBannerPlaceHolder)?.gone()
    }

    override fun bindData(content: RespSVipListContent?) {
        // Read once here and passed down, so all three views start from the same level.
        val loginUserSVipLevel = UserAccountProvider.instance().sVipLevel
        DebugLog.e("GXJGDKDJMRZD", "_")
        DebugLog.e("GXJGDKDJMRZD", "SVIPActivity : bindData --> loginUserSVipLevel = $loginUserSVipLevel , svipInfoList = ${content?.svipInfoList}")
        setDirectionIv(content?.svipDescription)
        // Append a trailing entry that reuses the last level's id and privileges
        content?.svipInfoList?.takeIf { it.isNotEmpty() }?.apply {
            add(
                SvipInfo(
                    this[size - 1].id,
                    0,
                    false,
                    -1,
                    this[size - 1].privilegesIdList,
                    0,
                    0,
                    0,
                    "",
                    "",
                    "",
                    0
                )
            )
        }

        // Both banners are set up before the progress bar. When the content or its list is null
        // they receive null and fall back to empty lists.
        setTopBanner(loginUserSVipLevel, content?.svipInfoList)

        setBottomBanner(
            loginUserSVipLevel, content?.svipInfoList, content?.svipPrivilegesList
        )

        // The progress bar is filled only when the content is non-null.
        content?.apply {
            initLevelProgressBar(loginUserSVipLevel, this.svipInfoList)
        }

    }

    /**
     * Sets up the static parts: a transparent system bar, the placeholder's height, the back and
     * ranking buttons, and a background bitmap decoded against the screen's width and height.
     */
    override fun initView() {
        setupSystemBar(R.color.transparent)
        findViewById<SystemBarPlaceHolder>(R.id.systemBar)?.initHeight()
        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener { finishActivity() }
        findViewById<TouchDownImageView>(R.id.rankingIv)
            ?.setOnClickListener { Navigator.navToSVIPRanking(this) }
        findViewById<ConstraintLayout>(R.id.rootLayout)?.apply {
            this.background = BitmapDrawable(
                ImageUtil.decodeBitmapConsideringSize(
                    resources, R.mipmap.bg_activity_s_vip, ViewUtil.getScreenSize(
                        this@SVIPActivity
                    )
                        .width(), ViewUtil.getScreenSize(this@SVIPActivity).height()
                )
            )
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Calls the clear extension on the root layout, which carries the screen-sized background
        // set in initView.
        findViewById<ConstraintLayout>(R.id.rootLayout)?.clear()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun initData() {
        // This is the only data request. bindData, showLoading and hideLoading are the ViewSVIP
        // callbacks that this screen exposes to the presenter.
        presenter?.loadData()
    }

    override fun showLoading() {
        showLoadingDialog()
    }
}
