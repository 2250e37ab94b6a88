/*
 * Binds banner entities to game tiles in item_room_game_list_item. For each entity, its image URL
 * is passed to TopLevelKt.svga for the tile's SVGAImageView, and its title is passed to
 * TopLevelKt.text for the label.
 */
package com.bribemex.kisslive.ui.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bribemex.kisslive.R;
import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.util.TopLevelKt;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 房间游戏列表
 */
public final class RoomListGameRvAdapter extends BaseQuickAdapter<BannerEntity, BaseViewHolder> {
    public RoomListGameRvAdapter(@Nullable List<? extends BannerEntity> list) {
        // The list is cast to List<BannerEntity> to suit the superclass, and the same instance is
        // used without copying.
        super(R.layout.item_room_game_list_item, (List<BannerEntity>)list);
    }

    @Override
    protected void convert(@Nullable BaseViewHolder helper, @Nullable BannerEntity item) {
        // A null holder or item leaves the row as it was last bound.
        if (helper != null && item != null) {
            // The gameBG view must be an SVGAImageView in the layout, or this assignment throws a
            // ClassCastException.
            final SVGAImageView svgaImg = helper.getView(R.id.gameBG);
            TopLevelKt.svga(svgaImg, item.imageUrl);
            final TextView title = helper.getTextView(R.id.gameTV);
            TopLevelKt.text(title, item.title);
        }
    }
}
