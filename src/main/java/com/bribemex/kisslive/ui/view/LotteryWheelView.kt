/*
 * Hosts the inflated wheel layout and limits spins by a count of remaining spins. setData hands
 * the prizes to the inner LotteryWheelDivisionView and installs its callback. The callback marks
 * the wheel as moving or still; when a spin finishes, it lowers the count, refreshes the label and
 * calls endSpin. setStartClick shows the count on the spinTimes view and routes its clicks to
 * clickSpin, while startSpin only spins when the wheel is still and spins remain.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.entity.LotteryPrizeEntity
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.ui.widget.TouchDownTextView

class LotteryWheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr){

    /**
     * Remaining spins, shown on the spinTimes label.
     */
    var tempSpinTimes = 0
    /**
     * False from the start of a spin until its end, so startSpin ignores calls made during a spin.
     */
    var isStill = true
    var clickSpin: (()->Unit)? =null
    var endSpin: (()->Unit)? =null

    fun setData(data:List<LotteryPrizeEntity>){
        findViewById<LotteryWheelDivisionView>(R.id.wheelDivisionView)?.prizeData = data
        findViewById<LotteryWheelDivisionView>(R.id.wheelDivisionView)?.callback = object :
            LotteryWheelDivisionView.AnimEndCallback {
            override fun startSpin() {
                isStill = false
            }

            override fun endSpin(entity: LotteryPrizeEntity?) {
                isStill = true
                // Keeps the count from going below zero.
                if (tempSpinTimes>=1){
                    tempSpinTimes--
                    setStartClick(tempSpinTimes)
                }else{
                    setStartClick(0)
                }
                endSpin?.invoke()
            }
        }
    }

    fun setStartClick(times: Int){
        tempSpinTimes = times
         findViewById<TouchDownTextView>(R.id.spinTimes)?.apply {
            text = ""+times
            setOnClickListener {
                clickSpin?.invoke()
            }
        }
    }

    fun startSpin(stopPosition:Int){
        if (isStill&&tempSpinTimes>0){
            findViewById<LotteryWheelDivisionView>(R.id.wheelDivisionView)?.start(stopPosition)
        }
    }

    override fun initView() {
        // Inflates the layout into this view; until this runs, the findViewById lookups return
        // null and the ?. calls do nothing.
        inflate(context, R.layout.view_lottery_wheel, this)
    }
}
