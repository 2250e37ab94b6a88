package com.bribemex.kisslive.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color

import androidx.viewpager.widget.ViewPager

import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventRefreshFriendsAmount
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.FansFragment
import com.bribemex.kisslive.ui.fragment.FriendsFragment
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.util.ViewUtil

import kotlinx.android.synthetic.main.activity_friends_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * @des 朋友
 */
@Layout(R.layout.activity_friends_list)
class FriendsActivity : BaseActivity() {

    var tagCPJump = ""

    val fragmentList = ArrayList<BaseFragment>()

    override fun initData() {
        FriendsFragment().run {
            attentionType = "1"
            fragmentList.add(this)
        }

        FriendsFragment().run {
            attentionType = "2"
            fragmentList.add(this)
        }

        FansFragment().run {
            attentionType = "3"
            fragmentList.add(this)
        }
        viewPager?.run {
            adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragmentList)
        }

        viewPager?.offscreenPageLimit = 3

        viewPager?.run {
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    val fragment = fragmentList[position]
                    setAmount(if (fragment is FriendsFragment) fragment.amount else (fragment as FansFragment).amount)
                }
            })

        }

        viewPager?.currentItem = intent?.getIntExtra("index", 0) ?: 0
    }

    override fun initView() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setupSystemBar()
        getJumpData()
        systemHolder?.initHeight()
        indicator?.run {
            setTitles(arrayOf(resources.getString(R.string.me_friends),
                    resources.getString(R.string.me_following),
                    resources.getString(R.string.me_fans)),
                    Color.parseColor("#292929"),
                    Color.parseColor("#222426"), 16, 14, true, R.drawable.shape_292929_2,
                    ViewUtil.convertDIP2PX(mContext, 10),
                    ViewUtil.convertDIP2PX(mContext, 4), true)
        }

        indicator?.bindViewPager(viewPager)

        backIv?.setOnClickListener { finish() }
    }

    /**
     * 获取跳转数据
     */
    private fun getJumpData() {
        val intent = intent
        tagCPJump = intent?.getStringExtra("JUMP_FRIENDS_CHOOSE") ?: ""
    }

    fun finishAndReturn(userId: String, userName: String, userHead: String) {
        val intent = Intent()
        intent.putExtra("userId", userId)
        intent.putExtra("userName", userName)
        intent.putExtra("userHead", userHead)
        setResult(Activity.RESULT_OK, intent)
        finishActivity()
    }


    override fun onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDetachedFromWindow()
    }

    fun setAmount(amount: Int) {
        userAmountTv?.text = amount.toString()
    }

    @Subscribe
    fun onEvent(event: EventRefreshFriendsAmount) {
        try {
            val item = viewPager!!.currentItem
            val current = fragmentList[item]
            val type = if (current is FriendsFragment) {
                current.attentionType
            } else {
                if (current is FansFragment) current.attentionType else ""
            }
            if (type == event.type) {
                setAmount(event.amount)
            }
        } catch (e: Exception) {
        }
    }

}
