/*
 * A list row that shows one receiver of a red packet: their rank, avatar, lucky-star markers,
 * nickname and diamond amount. The constructor inflates the row layout and caches its child views.
 * Each call to bind then fills those views from one ReceiveRosterEntity, using the dataPosition
 * supplied by the base class for the rank.
 */
package com.bribemex.kisslive.room.redpacketv2.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import cn.dranovel.other.views.BaseControl
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.RespRedEnvelopesReceiveRoster
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.loadUrl
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

class VCRRedPacketWinnerListCell @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BaseControl<RespRedEnvelopesReceiveRoster.ReceiveRosterEntity>(context, attrs, defStyle) {
    override fun unbind() {}
    private lateinit var indexTxt: AppCompatTextView
    private lateinit var avatarImg: AppCompatImageView
    private lateinit var luckyStarTitleTxt: AppCompatTextView
    private lateinit var luckyStarMarkImg: AppCompatImageView
    private lateinit var nickNameTxt: AppCompatTextView
    private lateinit var goldTxt: AppCompatTextView


    /**
     * The views are looked up once here so that bind can set them directly. This must run before
     * any bind call, which it does as part of construction.
     */
    init {
        val view = View.inflate(context, R.layout.cell_vcr_red_packet_winner_list, this)
        avatarImg = view.findViewById(R.id.avatarImg)
        luckyStarTitleTxt = view.findViewById(R.id.luckyStarTitleTxt)
        luckyStarMarkImg = view.findViewById(R.id.luckyStarMarkImg)
        indexTxt = view.findViewById(R.id.indexTxt)
        nickNameTxt = view.findViewById(R.id.nickNameTxt)
        goldTxt = view.findViewById(R.id.goldTxt)
    }

    override fun bind(model: RespRedEnvelopesReceiveRoster.ReceiveRosterEntity) {
        // The rank shown is one-based, so dataPosition 0 is displayed as "1".
        indexTxt.text = "${dataPosition + 1}"
        avatarImg.loadUrl(StringUtil.getImageUrl(model.avatar, "_300x300_0_100"))

        // Both markers are shown only when bestHand is exactly 1. Any other value hides them with
        // gone, so they take up no space. Both states are set on every call, so markers from an
        // earlier model do not stay on screen if bind runs again for another model.
        if (model.bestHand == 1) {
            luckyStarTitleTxt.visible()
            luckyStarMarkImg.visible()
        } else {
            luckyStarTitleTxt.gone()
            luckyStarMarkImg.gone()
        }

        nickNameTxt.text = model.nickName
        goldTxt.text = "${model.diamond}"
    }


}
