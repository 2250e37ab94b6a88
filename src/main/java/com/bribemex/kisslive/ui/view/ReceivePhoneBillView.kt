/*
 * A form view for claiming a phone-bill reward. It collects a phone number and lets the user pick
 * a mobile operator. setOperatorList stores the operators, shows the first one as the default and
 * attaches a click handler to the operator area. That handler opens a popup list, and choosing an
 * item updates operatorCode and the visible label. setOperatorList expects the layout inflated by
 * initView to be in place, because its first label update uses findViewById without a null check.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bribemex.kisslive.R
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.bean.resp.OperatorEntity
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.OperatorListPop
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.behavior

/**
 * 话费领取视图
 */
class ReceivePhoneBillView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Created on the first successful open and then reused, so later clicks show the same popup
     * instance.
     */
    private var operatorListPop: OperatorListPop? = null//运营商选取筐

    /**
     * Code of the selected operator; empty until a list is set or an item is picked.
     */
    var operatorCode = ""

    private var operatorList: MutableList<OperatorEntity> = mutableListOf()

    private fun showOperatorPop() {
        if (operatorList.isNotEmpty()) {
            // The popup is built only once, and only while AppUtil.checkActivityDestroy reports
            // false for the current activity.
            if (operatorListPop == null && !AppUtil.checkActivityDestroy(ActivityCollector.getCurrentActivity())) {
                // The list reaches the popup through NativeDataHolder under
                // OperatorListPop.intentValue, so it must be saved before the popup is
                // constructed.
                NativeDataHolder.saveData(OperatorListPop.intentValue, operatorList)
                operatorListPop =
                    OperatorListPop(ActivityCollector.getCurrentActivity()).also {
                        it.setListener(object :
                            OperatorListPop.OnItemSelectedListener {
                            override fun onItemSelected(entity: OperatorEntity?) {
                                entity?.apply {
                                    // The explicit label is needed because inside the entity's
                                    // apply block a bare operatorCode refers to the entity's
                                    // field; a null code becomes an empty string.
                                    this@ReceivePhoneBillView.operatorCode = operatorCode ?: ""
                                    this@ReceivePhoneBillView.findViewById<AppCompatTextView>(R.id.phoneAreaCode)?.apply {
                                        text = operatorTitle ?: ""
                                    }
                                }
                            }
                        })
                    }
            }
            // Places the popup horizontally centred above the operator area.
            val layoutGravity = CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_ABOVE)
            findViewById<ConstraintLayout>(R.id.phoneAreaCodeLayout)?.apply {
                // If creation was skipped, nothing is shown, and the next click tries to build the
                // popup again.
                operatorListPop?.showBashOfAnchor(
                    this,
                    layoutGravity,
                    0,
                    0
                )
            }
        }
    }

    override fun initView() {
        inflate(context, R.layout.view_receive_phone_bill, this)
        behavior("抽奖弹窗", false, "话费领取弹窗")
    }

    fun setOperatorList(operatorList: MutableList<OperatorEntity>?) {
        // A null list becomes empty; with an empty list no click handler is attached and the
        // default label is left unchanged.
        this.operatorList = operatorList ?: mutableListOf()
        if (this.operatorList.isNotEmpty()) {
            findViewById<AppCompatTextView>(R.id.phoneAreaCode).text =
                this.operatorList[0].operatorTitle
            operatorCode = this.operatorList[0].operatorCode ?: ""
            findViewById<ConstraintLayout>(R.id.phoneAreaCodeLayout)?.setOnClickListener {
                showOperatorPop()
                behavior("抽奖弹窗", true, "话费领取弹窗", "运营商选取")
            }
        }
        // The listener only records the behaviour event and returns false, so the EditText still
        // gets the touch for focus and typing.
        findViewById<AppCompatEditText>(R.id.inputPhoneNum)?.setOnTouchListener { _, _ ->
            behavior("抽奖弹窗", true, "话费领取弹窗", "手机号输入栏")
            false
        }
    }

    fun setTitle(title: String) {
        findViewById<AppCompatTextView>(R.id.viewText)?.text = title
    }

    /**
     * Returns an empty string when the field or its text is missing.
     */
    fun getInputPhone(): String {
        return findViewById<AppCompatEditText>(R.id.inputPhoneNum)?.text?.toString() ?: ""
    }

    fun setCountDownTime() {
        findViewById<CountDownViewH>(R.id.countDownView)?.setCountDownTime(true)
    }

}
