/*
 * Binds a reserved user into a row with an avatar, a parsed nickname and a sex-and-age badge, and
 * each view lookup tolerates a null holder or user.
 */
package com.bribemex.kisslive.ui.adapter

import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.ReservedUser
import com.bribemex.kisslive.ui.view.SexAgeView
import com.bribemex.kisslive.util.loadUrlWithSize
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.text
import com.google.android.material.imageview.ShapeableImageView

class WarmUpSubscriptionUserAdapter(data: MutableList<ReservedUser>) : BaseQuickAdapter<ReservedUser, BaseViewHolder>(R.layout.item_warm_up_subscription_user, data) {

    override fun convert(holder: BaseViewHolder?, userInfo: ReservedUser?) {
        holder?.getView<ShapeableImageView>(R.id.itemWarmUpSubscriptionUserHead)?.loadUrlWithSize(userInfo?.userHead, "_100x100_50_100")

        (holder?.getView<AppCompatTextView>(R.id.itemWarmUpSubscriptionUserName)).text((userInfo?.userName).parseNick())

        // userSex arrives as a string, and a null or non-numeric value falls back to 0; userAge is
        // passed as it is.
        holder?.getView<SexAgeView>(R.id.itemWarmUpSubscriptionUserSexAge)?.setSexAndAge(userInfo?.userSex?.toIntOrNull() ?: 0, userInfo?.userAge)
    }
}
