/*
 * Binds each GameButtonEntity to a grid cell, playing its imgUrl as an SVGA animation in gameIV
 * and showing titleDesc in gameTV, with a null URL or title replaced by an empty string.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.GameButtonEntity
import com.bribemex.kisslive.util.svga
import com.opensource.svgaplayer.SVGAImageView

class WorldGameRvAdapter(list: List<GameButtonEntity>?) : BaseQuickAdapter<GameButtonEntity, BaseViewHolder>(
    R.layout.item_world_game_list_item,list) {
    override fun convert(holder: BaseViewHolder?, entity: GameButtonEntity?) {
        // A null holder or entity leaves the cell as it was, with nothing bound.
        holder?:return
        entity?:return
        holder.getView<SVGAImageView>(R.id.gameIV).svga(entity.imgUrl?:"")
        holder.getTextView(R.id.gameTV).text = entity.titleDesc?:""
        }
    }
