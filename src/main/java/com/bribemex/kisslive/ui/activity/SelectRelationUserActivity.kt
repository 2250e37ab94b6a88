/*
 * Fetches the user's relation info and shows it on two swipeable tabs, CP and friends, returning
 * the chosen user to the caller as an activity result. loadData requests the data, and on success
 * setData builds one SelectRelationUsersFragment per tab, stores each tab's list in
 * NativeDataHolder under a fixed key, and wires each fragment's callback to selectUser. The view
 * pager and indicator are set up only after the data arrives, so a failed request leaves the pager
 * without pages.
 */
package com.bribemex.kisslive.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RelationInfo
import com.bribemex.kisslive.net.bean.resp.RelationInfos
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.SelectRelationUsersFragment
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.toast
import com.linkdev.rtlviewpager.views.RtlViewPager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import net.lucode.hackware.magicindicator.MagicIndicator

@Layout(R.layout.activity_select_relation_user)
class SelectRelationUserActivity : BaseActivity() {
    override fun initView() {
        setupSystemBar()
        findViewById<SystemBarPlaceHolder>(R.id.systemBar)?.initHeight()
        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        loadData()
    }

    fun loadData() {
        showLoadingDialog()
        UserApi.getRelationInfo()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RelationInfo>() {
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    dismissLoadingDialog()
                    toast(msg)
                }

                override fun onNetError(msg: String?) {
                    dismissLoadingDialog()
                    toast(R.string.net_error)
                }

                override fun onSuccess(info: RelationInfo?) {
                    // A null body only dismisses the dialog and shows no message.
                    info?.run {
                        setData(this)
                    }
                    dismissLoadingDialog()
                }
            })
    }

    private fun setData(info: RelationInfo) {
        val list = arrayListOf<SelectRelationUsersFragment>()
        // When i is 0, the loop builds the CP tab, flagged by "left" set to "1". When i is 1, it
        // builds the friends tab, with "left" set to an empty string. The lists travel through
        // NativeDataHolder rather than through the bundle.
        for (i in 0..1) {
            val fragment = SelectRelationUsersFragment()
            val bundle = Bundle()
            if (i == 0) {
                bundle.putString("left", "1")
                NativeDataHolder.saveData("SelectRelationUsersFragmentLeftData", info.cpRelationInfo)
            } else {
                bundle.putString("left", "")
                NativeDataHolder.saveData("SelectRelationUsersFragmentRightData", info.multiRelationList)
            }
            fragment.arguments = bundle
            fragment.callback = object : SelectRelationUsersFragment.RelationCallback {
                override fun selectRelation(user: RelationInfos) {
                    selectUser(user)
                }
            }
            list.add(fragment)
        }
        findViewById<RtlViewPager>(R.id.viewPager)?.run {
            // Equal to the tab count, 2, so neither page's fragment is dropped while swiping.
            offscreenPageLimit = list.size
            adapter = BaseFragmentPagerAdapter(supportFragmentManager, list)
        }
        findViewById<MagicIndicator>(R.id.indicator)?.run {
            // The titles follow the fragment order in list, so the first title must stay the CP
            // tab.
            setTitles(arrayOf("CP", resources.getString(R.string.me_friends)),
                resources.getColor(R.color.app_black),
                resources.getColor(R.color.gray3),
                18, 14, true, R.drawable.shape_primary_24dp,
                ViewUtil.convertDIP2PX(mContext, 24), ViewUtil.convertDIP2PX(mContext, 3), true)
        }
        // Bound only after the pager has its adapter.
        findViewById<MagicIndicator>(R.id.indicator)?.bindViewPager(findViewById<RtlViewPager>(R.id.viewPager))
    }

    /**
     * The chosen user goes back under "data", and the screen is then left through
     * onBackPressedSupport.
     */
    private fun selectUser(it: RelationInfos?) {
        val intent = Intent()
        intent.putExtra("data",it)
        setResult(Activity.RESULT_OK,intent)
        onBackPressedSupport()
    }
}
