/*
 * Shows SVIP level details in two linked pagers: a top BannerViewPager of level images and a
 * bottom Banner of detail pages, with the bottom title showing the selected level's name. initData
 * requests details for the sVipId extra. bindData builds the top pager first and then the bottom
 * one, which starts on the level named by the selectedSVipId extra and moves the top pager there
 * too. Toggling a privilege in the bottom adapter sends the inverted status to the presenter, and
 * updateButtonState writes the result back into the adapter's data and redraws that page.
 */
package com.bribemex.kisslive.ui.activity

import android.annotation.SuppressLint
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager2.widget.ViewPager2
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.bean.resp.RespSVipDetailsListContent
import com.bribemex.kisslive.presenter.PresenterSVIPDetails
import com.bribemex.kisslive.presenter.view.ViewSVIPDetails
import com.bribemex.kisslive.ui.activity.base.DaggerBaseActivity
import com.bribemex.kisslive.ui.adapter.SVIPDetailsBottomAdapter
import com.bribemex.kisslive.ui.adapter.SVIPDetailsTopAdapter
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.getDpInt
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener
import com.zhpan.bannerview.BannerViewPager
import javax.inject.Inject

@Layout(R.layout.activity_s_vip_details)
class SVIPDetailsActivity : DaggerBaseActivity(), ViewSVIPDetails {

    @JvmField
    @Inject
    var presenter: PresenterSVIPDetails? = null

    /**
     * Kept so that updateButtonState can find and refresh the page whose privilege changed.
     */
    private var bottomDetailAdapter: SVIPDetailsBottomAdapter? = null


    private fun setBottomBanner(
        detailsList: List<RespSVipDetailsListContent>, selectedSVipId: Int,
    ) {
        // Page 0 is used when selectedSVipId is 0 or less. Otherwise it is the index of the first
        // entry with that id, or -1 when none matches.
        val selectedPage =
            if (selectedSVipId > 0) detailsList.indexOfFirst { it.id == selectedSVipId } else 0

        // The switch callback sends the opposite of the current state: true becomes 0 and false
        // becomes 1.
        bottomDetailAdapter = SVIPDetailsBottomAdapter(detailsList.toMutableList()) { priviledgeId, privilegeStatus ->
            presenter?.updateSvipPrivilege(
                priviledgeId, if (privilegeStatus) 0 else 1
            )
        }

        // The top pager is moved to selectedPage after this banner is set up, so it must already
        // have been created by setTopBanner.
        findViewById<Banner<Any, *>>(R.id.bottomBanner)?.apply {
            addBannerLifecycleObserver(this@SVIPDetailsActivity)//添加生命周期观察者
                ?.setOnBannerListener { _, _ -> }
                ?.addOnPageChangeListener(object : OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int,
                    ) {
                    }

                    // Both pagers use the same index, so position also picks the title from
                    // detailsList.
                    override fun onPageSelected(position: Int) {
                        refreshTitle(detailsList[position].name)
                        (this@SVIPDetailsActivity.findViewById<View>(R.id.topBanner) as? BannerViewPager<String>)
                            ?.setCurrentItem(position)
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })
                ?.setAdapter(bottomDetailAdapter)
                ?.setCurrentItem(selectedPage, false)
        }

        (findViewById<View>(R.id.topBanner) as? BannerViewPager<String>)
            ?.setCurrentItem(selectedPage, false)
    }


    private fun setTopBanner(value: List<RespSVipDetailsListContent>) {
        val bannerView = findViewById<View>(R.id.topBanner) as? BannerViewPager<String>
        if (bannerView != null) {
            val array = ArrayList<String>().apply {
                value.forEach {
                    add(it.image ?: "")
                }
            }
            // All configuration comes before create(array), which builds the pager from these
            // settings. Looping is off, so page positions equal list indexes.
            bannerView.setLifecycleRegistry(lifecycle)
            bannerView.setAutoPlay(false)
            bannerView.setPageMargin(8)
            bannerView.setCanLoop(false)
            bannerView.setAdapter(SVIPDetailsTopAdapter())
            bannerView.setRevealWidth(getDpInt(145), getDpInt(145))
            bannerView.setPageStyle(8)
            bannerView.create(array)
            // Tapping a side page makes it the current one, which fires the callback below.
            bannerView.setOnPageClickListener { _, position -> bannerView.setCurrentItem(position) }
            bannerView.registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Updates the title and moves the bottom banner, with animation, to the same
                    // index.
                    refreshTitle(value[position].name)
                    findViewById<Banner<Any, *>>(R.id.bottomBanner)?.setCurrentItem(position, true)
                }
            })
        }
    }

    override fun bindData(list: List<RespSVipDetailsListContent>?) {
        // A null or empty list leaves both pagers unset.
        if (list == null || list.isEmpty()) return
        // Order matters here: setBottomBanner moves the top pager, so the top pager is built
        // first.
        setTopBanner(list)
        val selectedSVipId = intent?.getIntExtra("selectedSVipId", 0) ?: 0
        setBottomBanner(list, selectedSVipId)
    }

    override fun initView() {
        setupSystemBar(R.color.transparent)
        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener { finishActivity() }

    }

    override fun initData() {
        // Defaults to 0 when the extra is missing.
        val svipId = intent?.getIntExtra("sVipId", 0) ?: 0
        presenter?.loadData(svipId)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun updateButtonState(priviledgeId: Int, status: Int) {
        bottomDetailAdapter?.apply {
            data?.forEachIndexed { index, content ->
                if (content.id == priviledgeId) {
                    content.descriptionList?.forEach {
                        content.switchStatus = status
                    }
                    notifyItemChanged(index)
                    return@updateButtonState
                }
            }
        }

    }

    private fun refreshTitle(value: String?) {
        // A null name clears the title.
        findViewById<AppCompatTextView>(R.id.bottomTitle)?.text = value ?: ""
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun showLoading() {
        showLoadingDialog()
    }
}
