/*
 * Shows each UserEntity in a grid cell as an avatar loaded from headImg with a size suffix and no
 * placeholder, plus a nickname set through setNick.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.setNick

class WorldUserAdapter(data: List<UserEntity>) : BaseQuickAdapter<UserEntity, BaseViewHolder>(
    R.layout.item_user_list_grid,data) {
    override fun convert(holder: BaseViewHolder?, entity: UserEntity?) {
        // Safe calls are used, so a null holder passes a null view to the extension functions
        // instead of returning early.
        holder?.getImageView(R.id.headIv).loadUrlWithNoPlaceHolder(entity?.headImg,"_200x200_0_100")
        holder?.getTextView(R.id.nicknameTV).setNick(entity?.nickName)
        }
    }
