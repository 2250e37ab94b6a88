/*
 * Builds banner cards, one per SVIP level. A level of 0 or below gets a "soon" card with the other
 * views hidden. Higher levels show their background and image, the accumulated recharge with a
 * coin icon, an expiry date once obtained, and a progress bar with the score still needed.
 * getRightNum computes that needed score, and onBindView turns it into the bar's width fraction.
 * Because holders are reused, each bind resets visibility, text and padding, and a tap on any card
 * opens the wallet.
 */
package com.bribemex.kisslive.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import cn.dranovel.other.utils.SimpleDensityTools
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.bean.resp.SvipInfo
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.ui.view.VerticalImageSpan
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.visible
import com.youth.banner.adapter.BannerAdapter
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * scoreList is only checked for being null or empty, never read for values. mContext supplies
 * resources and drawables and is used for navigation.
 */
class SVIPTopAdapter(listData: MutableList<SvipInfo>, val scoreList: List<Long>?, var mContext:Context) : BannerAdapter<SvipInfo, SVIPTopHolder>(listData) {

    init {
        DebugLog.e("GXJGDKDJMRZD", "_")
        DebugLog.e("GXJGDKDJMRZD", "SVIPTopAdapter : init -->")
        DebugLog.e("GXJGDKDJMRZD", "listData = ${listData}")
        DebugLog.e("GXJGDKDJMRZD", "scoreList = ${scoreList}")
    }

    private fun calculatePrecisePercentage(numerator: Long, denominator: Long): BigDecimal {
        if (0L == denominator) {
            return BigDecimal(0)
        }

        return BigDecimal(numerator).divide(BigDecimal(denominator), 10, RoundingMode.FLOOR)
    }

    /**
     * Returns 0 when scoreList is null or empty or the level is 0 or below, which hides the
     * progress views. An obtained level returns its full requiredTotalScore. An unobtained level
     * returns the shortfall, so a required score of 1000 with 250 accumulated gives 750.
     */
    private fun getRightNum(item: SvipInfo): Int {
        return if (scoreList.isNullOrEmpty() || item.level <= 0) {
            0
        } else {
            if (item.isObtained) {
                item.requiredTotalScore
            } else {
                item.requiredTotalScore - item.accumulatedScore
            }
        }
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): SVIPTopHolder {
        return SVIPTopHolder(
            LayoutInflater.from(parent?.context).inflate(
                R.layout.item_s_vip_top_banner, parent, false
            )
        )
    }

    override fun onBindView(holder: SVIPTopHolder?, data: SvipInfo?, position: Int, size: Int) {
        if (holder == null || data == null) {
            return
        }
        // Any exception thrown during binding is swallowed, so a failing step leaves the rest of
        // the card as the previous bind set it.
        try {
            if (data.level <= 0) {
                holder.bgIV.setImageResource(R.mipmap.bg_s_vip_soon)
                holder.soonTV.visible()
                holder.imageIV.gone()
                holder.rechargeBgIV.gone()
                holder.rechargeTV.gone()
                holder.validUntilTV.gone()
                holder.sVipProgressLay.gone()
                holder.progressNextNum.gone()
                holder.progressNextNumIV.gone()
                holder.activateTV.gone()
                holder.progressLeftTip.gone()
                holder.progressRightTip.gone()
            } else {
                // A holder that showed the "soon" card shows this level's views again.
                holder.soonTV.gone()
                holder.imageIV.visible()
                holder.rechargeBgIV.visible()
                val rightNum = getRightNum(data)
                // The bar fraction is 1 minus the shortfall over the required score, so 750 of
                // 1000 gives 0.25. Obtained levels keep 1.
                var percentage = 1f
                if (!data.isObtained) {
                    percentage -= (rightNum.toFloat() / data.requiredTotalScore.toFloat())
                }
                DebugLog.e("GXJGDKDJMRZD", "_")
                DebugLog.e("GXJGDKDJMRZD", "SVIPTopAdapter : onBindView --> level = ${data.level} , rightNum = $rightNum , percentage = $percentage")

                // Both tips are cleared, have their inner padding zeroed and are hidden first, so
                // a recycled holder shows no tips left from another level.
                holder.progressLeftTip.also {
                    it.text = ""
                    it.setPadding(it.paddingLeft, it.paddingTop, 0, it.paddingBottom)
                    it.inVisible()
                }

                holder.progressRightTip.also {
                    it.text = ""
                    it.setPadding(0, it.paddingTop, it.paddingRight, it.paddingBottom)
                    it.inVisible()
                }

                if (!data.isObtained) {
                    // The left tip shows the previous level's name, so it appears only above level
                    // 1 and only while this level is not yet obtained.
                    if (data.level > 1) {
                        holder.progressLeftTip.also {
                            it.text = data.lastLevelInfo?.showName ?: ""
                            it.setPadding(it.paddingLeft, it.paddingTop, SimpleDensityTools.dpToPx(4F), it.paddingBottom)
                            it.visible()
                        }
                    }
                    holder.progressRightTip.also {
                        it.text = data.showName
                        it.setPadding(SimpleDensityTools.dpToPx(4F), it.paddingTop, it.paddingRight, it.paddingBottom)
                        it.visible()
                    }
                }

                Loader.load(StringUtil.getImageUrl(data.showBackground, ""), holder.bgIV, mContext.getDrawable(R.mipmap.bg_s_vip_soon))

                holder.imageIV.loadUrlWithNoPlaceHolder(data.showImage)

                // An expirationTime of 0 counts as no date. The date, formatted as dd/MM/yyyy,
                // replaces the sample date in the string resource, ignoring case.
                if (data.isObtained && 0L != data.expirationTime) {
                    holder.validUntilTV.run {
                        text = resources.getString(R.string.s_vip_valid_until).replace("22/1/2024", TimeUtil.getDateTimeString(data.expirationTime, "dd/MM/yyyy").toString(), true)
                        visible()
                    }
                } else {
                    holder.validUntilTV.gone()
                }

                holder.rechargeTV.run {
                    val sb = SpannableStringBuilder()
                    val string = resources.getString(R.string.s_vip_recharge).replace("XXXX", data.accumulatedScore.toString(), true)
                    sb.append(string)
                    val vSpan = VerticalImageSpan(mContext, R.mipmap.ic_transfer_gold)
                    vSpan.setImageSize(18.dpInt, 18.dpInt)
                    // After XXXX is replaced by the accumulated score, the coin span covers
                    // exactly the six characters of the "(icon)" marker.
                    val tem = string.indexOf("(icon)")
                    sb.setSpan(vSpan, tem, tem + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    text = sb
                    visible()
                }

                // A rightNum of 0, for example from an empty scoreList, hides the bar, the needed
                // number and the activate label.
                if (rightNum > 0) {
                    try {
                        val params = holder.sVipProgress.layoutParams
                        if (params != null) {
                            if (params is ConstraintLayout.LayoutParams) {
                                // The fraction becomes the bar's percent width inside its
                                // ConstraintLayout parent, and a negative value is clamped to 0.
                                params.matchConstraintPercentWidth = if (percentage > 0F) percentage else 0F
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    holder.progressNextNum.text = rightNum.toString()
                    holder.sVipProgressLay.visible()
                    holder.progressNextNumIV.visible()
                    holder.progressNextNum.visible()
                    holder.activateTV.visible()
                } else {
                    holder.sVipProgressLay.inVisible()
                    holder.progressNextNumIV.inVisible()
                    holder.progressNextNum.inVisible()
                    holder.activateTV.inVisible()
                }

                // The label is set to activated or activate even when the progress branch has just
                // hidden it.
                holder.activateTV.text = mContext.resources?.getString(if (data.isObtained) R.string.activated else R.string.activate)
            }

            holder.sVipTopRoot.setOnClickListener {
                Navigator.navToWallet(mContext)
            }

        } catch (e: Exception) {}

    }
}
