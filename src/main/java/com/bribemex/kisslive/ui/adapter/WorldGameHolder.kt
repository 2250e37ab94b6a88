/*
 * Holds the two views of a game banner page: a background image and the grid that WorldGameAdapter
 * fills.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R

/**
 * 作用：游戏广告位的轮播图的ViewHolder
 */
class WorldGameHolder(view: View) : RecyclerView.ViewHolder(view) {
    var bgIV: AppCompatImageView = view.findViewById(R.id.bgIV)
    var gameRV: RecyclerView = view.findViewById(R.id.gameRV)
}
