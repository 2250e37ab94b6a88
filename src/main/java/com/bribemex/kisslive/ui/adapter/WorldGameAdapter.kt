/*
 * Feeds a banner carousel in which each page is a list of game buttons, shown as a four-column
 * grid inside the page. Each bind builds a new layout manager and WorldGameRvAdapter. A tap turns
 * the tapped button into a BannerEntity, which NavUtil.nav then handles.
 */
package com.bribemex.kisslive.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.GameButtonEntity
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.util.enum_.NavEntity
import com.bribemex.kisslive.util.toJson
import com.youth.banner.adapter.BannerAdapter

/**
 * 作用：游戏广告位的轮播图
 */
class WorldGameAdapter : BannerAdapter<List<GameButtonEntity>, WorldGameHolder> {

    var mContext: Context

    constructor(listData: List<List<GameButtonEntity>>, mContext: Context) : super(listData) {
        this.mContext = mContext
    }

    override fun onBindView(holder: WorldGameHolder?, list: List<GameButtonEntity>?, position: Int, size: Int) {
        if (holder == null || list == null) return
        holder.gameRV.layoutManager = GridLayoutManager(holder.gameRV.context, 4, GridLayoutManager.VERTICAL, false)
        holder.gameRV.adapter = WorldGameRvAdapter(list).apply {
            // Fast repeated taps are ignored; i indexes into this page's list.
            setOnItemClickListener { _, _, i ->
                if (TouchUtil.isFastClick()) return@setOnItemClickListener
                NavUtil.nav(mContext, BannerEntity().apply {
                    bannerType = NavEntity.ROOM_OUT_OPEN_GAME.value
                    type = list[i].type
                    identity = list[i].identity
                    ratio = list[i].ratio
                    fullScreenStatus = list[i].fullScreenStatus
                    // Set last, so the serialized entity carries the fields assigned above it.
                    content = this.toJson()
                })
            }
        }
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): WorldGameHolder {
        return WorldGameHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_world_game, parent, false))
    }
}
