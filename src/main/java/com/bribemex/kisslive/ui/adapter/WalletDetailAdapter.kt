/*
 * Shows wallet history as a two-type list of date header rows and record rows. The caller sets
 * isGold and isRecharge, which choose the record icon and decide which history entity each
 * record's obj is read as. Header rows read obj as a Long time.
 */
package com.bribemex.kisslive.ui.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.net.bean.resp.RespIncomeHistory
import com.bribemex.kisslive.net.bean.resp.RespRechargeDiamondHistory
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

class WalletDetailAdapter(data: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    var isGold = false
    /**
     * When true, record rows cast obj to a recharge entity, and otherwise to an income history
     * entity; if this flag does not match the data, convert throws a ClassCastException.
     */
    var isRecharge = false

    init {
        // Item type 0 maps to the date header layout and type 1 to the record layout.
        addItemType(0, R.layout.item_wallet_detail_time)
        addItemType(1, R.layout.item_wallet_detail)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {

        when (helper.itemViewType) {
            0 -> {
                val incomeTime = item.obj as Long
                helper.setText(R.id.tv_date, TimeUtil.getDateTimeString(incomeTime, "yyyy-MM-dd"))
            }
            1 -> {

                helper.getImageView(R.id.iv_type)?.apply {
                    // isGold takes precedence over isRecharge, and with both false the gold bean
                    // icon is used.
                    setImageResource(
                        if (isGold) R.mipmap.ic_wallet_gold else
                            if (isRecharge) R.mipmap.ic_wallet_diamond else R.mipmap.ic_wallet_gold_bean
                    )
                }

                val title: String?
                val time: String
                val img: String
                val income: String
                val transferDesc: String
                if (isRecharge) {
                    val recharge = item.obj as RespRechargeDiamondHistory.RechargeHistoryEntity
                    title = recharge.title
                    time = TimeUtil.getDayTimeString(recharge.rechargeTime)
                    img = recharge.rechargeImg
                    income = recharge.ownMoney
                    transferDesc = recharge.description?: ""
                } else {
                    val history = item.obj as RespIncomeHistory.IncomeHistoryEntity
                    title = history.title
                    time = TimeUtil.getDayTimeString(history.incomeTime)
                    img = history.incomeImg
                    income = history.income
                    transferDesc = history.description?: ""
                }
                // Loads the record's image through StringUtil.getImageUrl, using the same size
                // suffix the visitor avatars use.
                Loader.load(StringUtil.getImageUrl(img, "_100x100_0_100"), helper.getImageView(R.id.iv_icon))


                helper.setText(R.id.tv_title, title).setText(R.id.tv_time, time)

                // A null description was turned into an empty string above, so both null and
                // whitespace-only descriptions hide the details line.
                if (transferDesc.isBlank()) {
                    helper.getTextView(R.id.transferDetails)?.gone()
                } else {
                    helper.getTextView(R.id.transferDetails)?.visible()
                    helper.setText(R.id.transferDetails, transferDesc)
                }
                helper.setText(R.id.tv_income, income)
            }
        }
    }
}
