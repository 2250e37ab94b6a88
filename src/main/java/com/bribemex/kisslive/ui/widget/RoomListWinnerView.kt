/*
 * Shows one ranked user (first, second or third) from a room-list leaderboard: avatar, nickname,
 * an amount with its icon, and level badges. setData is the single entry point. It first calls
 * initLayout to restyle the shared views for the given rank, then binds the UserEntity fields and
 * a profile-opening click listener. Every lookup uses findViewById with a safe call, so any view
 * missing from room_list_winner_layout is skipped silently. Views are restyled in place rather
 * than recreated, so a later setData call overwrites only what it touches. Anything it leaves
 * alone keeps its earlier state.
 */
package com.bribemex.kisslive.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.ui.view.CharmView
import com.bribemex.kisslive.ui.view.NobilityView
import com.bribemex.kisslive.ui.view.SVipView
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadHeaderWithGif
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView

/**
 * 房间列表冠军用户视图
 */
class RoomListWinnerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * 是否贡献榜单
     */
    private var isContribution: Boolean = true

    /**
     * The layout is inflated with this view as its parent, so every later findViewById call
     * resolves against these children.
     */
    override fun initView() {
        View.inflate(context, R.layout.room_list_winner_layout, this)
    }

    /**
     * 初始化布局
     */
    private fun initLayout(rank: Int, isContribution: Boolean = true) {
        // Only this field is written here; setData reads its own isContribution parameter for
        // colours and icons.
        this.isContribution = isContribution
        // A rank outside 1..3 matches no branch, so background, crown, header stroke, sizes and
        // margins stay as they were. Example: rank 2 sets the runner-up images, a 53-by-53 header
        // 14 below its anchor, and the name 64 below it.
        when (rank) {
            1 -> {
                findViewById<AppCompatImageView>(R.id.champion_bg)?.apply {
                    setImageResource(R.mipmap.room_list_champion_bg)
                    (layoutParams as? ConstraintLayout.LayoutParams)?.let {
                        // The champion background sits flush at the top, while ranks 2 and 3 push
                        // theirs down by 11.5 and 10.
                        it.topMargin = 0
                        // The modified params are assigned back so the view picks up the new
                        // margin. Editing the object alone would not trigger a new layout pass.
                        layoutParams = it
                    }
                }
                findViewById<AppCompatImageView>(R.id.champion_crown)?.apply {
                    setImageResource(R.mipmap.room_list_champion_crown)
                }
                findViewById<ShapeableImageView>(R.id.champion_header)?.apply {
                    // Each rank has its own avatar border colour, set here as a single-state
                    // ColorStateList.
                    strokeColor =  ColorStateList.valueOf(Color.parseColor("#F5CF66"))
                    (layoutParams as? ConstraintLayout.LayoutParams)?.let {
                        // Only rank 1 gets the larger 67 avatar; ranks 2 and 3 both use 53,
                        // differing only in top margin.
                        it.width = ScreenUtil.dip2px(67f)
                        it.height = ScreenUtil.dip2px(67f)
                        it.topMargin = ScreenUtil.dip2px(32.5f)
                        layoutParams = it
                    }
                }
                findViewById<TextView>(R.id.champion_name)?.apply {
                    (layoutParams as? ConstraintLayout.LayoutParams)?.let {
                        // The name margin grows with the avatar: 90 for rank 1, compared with 64
                        // and 60.5 for the smaller ranks.
                        it.topMargin = ScreenUtil.dip2px(90f)
                        layoutParams = it
                    }
                }
            }
            2 -> {
                findViewById<AppCompatImageView>(R.id.champion_bg)?.apply {
                    setImageResource(R.mipmap.room_list_runner_up_bg)
                    (layoutParams as? ConstraintLayout.LayoutParams)?.let {
                        it.topMargin = ScreenUtil.dip2px(11.5f)
                        layoutParams = it
                    }
                }
                findViewById<AppCompatImageView>(R.id.champion_crown)?.apply {
                    setImageResource(R.mipmap.room_list_runner_up_crown)
                }
                findViewById<ShapeableImageView>(R.id.champion_header)?.apply {
                    strokeColor =  ColorStateList.valueOf(Color.parseColor("#D4E2FC"))
                    (layoutParams as? ConstraintLayout.LayoutParams)?.let {
                        it.width = ScreenUtil.dip2px(53f)
                        it.height = ScreenUtil.dip2px(53f)
                        it.topMargin = ScreenUtil.dip2px(14f)
                        layoutParams = it
                    }
                }
                findViewById<TextView>(R.id.champion_name)?.apply {
                    (layoutParams as? ConstraintLayout.LayoutParams)?.let {
                        it.topMargin = ScreenUtil.dip2px(64f)
                        layoutParams = it
                    }
                }
            }
            3 -> {
                findViewById<AppCompatImageView>(R.id.champion_bg)?.apply {
                    setImageResource(R.mipmap.room_list_third_place_winner)
                    (layoutParams as? ConstraintLayout.LayoutParams)?.let {
                        it.topMargin = ScreenUtil.dip2px(10f)
                        layoutParams = it
                    }
                }
                findViewById<AppCompatImageView>(R.id.champion_crown)?.apply {
                    setImageResource(R.mipmap.room_list_third_place_winner_crown)
                }
                findViewById<ShapeableImageView>(R.id.champion_header)?.apply {
                    strokeColor =  ColorStateList.valueOf(Color.parseColor("#C4895F"))
                    (layoutParams as? ConstraintLayout.LayoutParams)?.let {
                        it.width = ScreenUtil.dip2px(53f)
                        it.height = ScreenUtil.dip2px(53f)
                        it.topMargin = ScreenUtil.dip2px(13f)
                        layoutParams = it
                    }
                }
                findViewById<TextView>(R.id.champion_name)?.apply {
                    (layoutParams as? ConstraintLayout.LayoutParams)?.let {
                        it.topMargin = ScreenUtil.dip2px(60.5f)
                        layoutParams = it
                    }
                }
            }
        }
    }

    /**
     * 设置数据
     */
    fun setData(bean: UserEntity?, rank: Int,isContribution:Boolean) {
        // Restyling runs before binding, so the data below lands on views already sized for this
        // rank.
        initLayout(rank,isContribution)
        findViewById<ConstraintLayout>(R.id.champion_layout)?.apply {
            // The container is shown on every call, even when bean is null, so an empty slot still
            // shows its rank artwork.
            visible()
        }
        findViewById<ConstraintLayout>(R.id.champion_layout)?.setOnClickListener {
            // Each call replaces the listener, which captures the latest bean. A null bean passes
            // a null userId to navToProfile.
            Navigator.navToProfile(this.context, bean?.userId)
        }
        //头像
        findViewById<ShapeableImageView>(R.id.champion_header)?.apply {
            loadHeaderWithGif(
                this,
                bean?.headImg
            )
        }
        //昵称
        val nickName = bean?.nickName
        findViewById<TextView>(R.id.champion_name)?.apply {
            // A null or blank nickname hides the name view entirely rather than showing empty
            // text.
            if (nickName.isNullOrBlank().not()) {
                visible()
                text = bean?.nickName
            } else {
                gone()
            }
        }
        //昵称背景
        if (nickName.isNullOrBlank().not()){
            val res = when(rank){
                1 ->{
                    R.drawable.room_list_champion_nickname_bg
                }
                2 ->{
                    R.drawable.room_list_runner_up_nickname_bg
                }
                3 ->{
                    R.drawable.room_list_third_place_winner_nickname_bg
                }
                else ->{
                    // Ranks outside 1..3 fall back to the champion nickname background, even
                    // though initLayout leaves the other rank styling unchanged.
                    R.drawable.room_list_champion_nickname_bg
                }
            }
            findViewById<AppCompatImageView>(R.id.name_bg)?.apply {
                setImageResource(res)
            }
        }
        val value = bean?.costMoney
        findViewById<StrokeTextView>(R.id.champion_price)?.apply {
            // costMoney is tested with isNullOrBlank, so an empty or whitespace-only amount hides
            // both the amount and its icon.
            if (value.isNullOrBlank().not()) {
                visible()
                // The text colour tells the two board types apart: one colour for contribution
                // totals, another for popularity totals.
                if (isContribution){
                    setTextColor(ColorStateList.valueOf(Color.parseColor("#fff8d59e")))
                }else{
                    setTextColor(ColorStateList.valueOf(Color.parseColor("#fff7cdfb")))
                }
                text = value.toString()
            } else {
                // The icon is hidden here too, so the amount and its icon disappear together even
                // before the icon block below runs.
                findViewById<AppCompatImageView>(R.id.price_icon)?.apply {
                    gone()
                }
                gone()
            }
        }
        //贡献值或者人气数值icon
        findViewById<AppCompatImageView>(R.id.price_icon)?.apply {
            // The icon applies the same test as the amount, so both are always shown or hidden
            // together.
            if (value.isNullOrBlank().not()) {
                visible()
                if (isContribution) {
                    setImageResource(R.mipmap.room_list_coin)
                } else {
                    setImageResource(R.mipmap.popu_price_icon)
                }
            } else {
                gone()
            }
        }
        // With no user, the badge row is hidden and the method returns before reading any level
        // fields, so bean is non-null below.
        if(bean==null){
            findViewById<LinearLayout>(R.id.champion_identity_layout)?.gone()
            return
        }
        findViewById<LinearLayout>(R.id.champion_identity_layout)?.visible()
        // Each badge view receives its own field: nobility, svipLevel, receiveLevel for charm and
        // costLevel for VIP.
        findViewById<NobilityView>(R.id.nobilityIv)?.setNobility(bean.nobility)
        findViewById<SVipView>(R.id.sVipView)?.setVipLevel(bean.svipLevel)
        findViewById<CharmView>(R.id.charmView)?.setLevel(bean.receiveLevel)
        findViewById<VipView>(R.id.vipView)?.setVipLevel(bean.costLevel)
    }
}
