/*
 * A red-packet send form with three radio groups: countdown, diamond amount and quantity. Callers
 * first fill countDownOption, diamondOptions, sendRedEnvelopsNumOptions and isWorld, then call
 * initView. That call inflates one RadioButton per list entry and checks the first entry of each
 * group. Each button stores its value in its tag. The getter methods later read the checked
 * button's tag back, or the typed text when the custom amount field is shown.
 */
package com.bribemex.kisslive.room.redpacketv2.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import cn.dranovel.other.utils.SimpleDensityTools
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.RedEnvelopesInfoEntity
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.gone

class VCRSendRedPacketOptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    private lateinit var countdownRadioGroup: RadioGroup
    private lateinit var goldsRadioGroup: RadioGroup
    lateinit var customGoldsEdit: AppCompatEditText
    private lateinit var quantityRadioGroup: RadioGroup

    var countDownOption: List<RedEnvelopesInfoEntity.RedEnvelopesConfigEntity.CountDownOptionEntity> =
        emptyList()
    var sendRedEnvelopsNumOptions: List<Int> = emptyList()
    var diamondOptions: List<Int> = emptyList()
    /**
     * This chooses between the world and room button layouts. It is read only inside initView, so
     * it must be set before that call.
     */
    var isWorld: Boolean = false
    init {
        val view = View.inflate(context, R.layout.view_send_red_packet_option, this)

        countdownRadioGroup = view.findViewById(R.id.countdownRadioGroup)
        goldsRadioGroup = view.findViewById(R.id.goldsRadioGroup)
        customGoldsEdit = view.findViewById(R.id.customGoldsEdit)
        quantityRadioGroup = view.findViewById(R.id.quantityRadioGroup)
    }

    fun initView() {
        countDownOption.forEachIndexed { index, countDownOptionEntity ->

            val radioButton =
                View.inflate(context, getLongRadioResourceID(), null) as RadioButton

            // The tag holds the entry id only when value is positive. Otherwise it is an empty
            // string, so choosing that option makes getCountdownOption return "".
            if (countDownOptionEntity.value > 0) {
                radioButton.tag = countDownOptionEntity.id
            } else {
                radioButton.tag = ""

            }

            // The label is looked up in name using the app language string as the key.
            radioButton.text = countDownOptionEntity.name[AppUtil.getAppLanguageString()]
            val layoutParams = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(0, 0, SimpleDensityTools.dpToPx(9.0f), 0)
            radioButton.layoutParams = layoutParams

            countdownRadioGroup.addView(radioButton)

            // Only index 0 is checked, so each group starts with a selection unless its list is
            // empty. Checking happens after addView, so the group already owns the button when it
            // is checked.
            radioButton.isChecked = index == 0
        }

        // -1 among the options means the amount is typed in instead of chosen
        if (diamondOptions.contains(-1)) {
            customGoldsEdit.visible()
        } else {

            customGoldsEdit.gone()

            diamondOptions.forEachIndexed { index, diamond ->
                val radioButton =
                    View.inflate(context, getShortRadioResourceID(), null) as RadioButton
                // The tag is stored as an Int so that getGoldsOption can cast it back with as?
                // Int.
                radioButton.tag = diamond
                radioButton.text = diamond.toString()
                val layoutParams = RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.setMargins(0, 0, SimpleDensityTools.dpToPx(9.0f), 0)
                radioButton.layoutParams = layoutParams

                goldsRadioGroup.addView(radioButton)

                radioButton.isChecked = index == 0
            }
        }


        sendRedEnvelopsNumOptions.forEachIndexed { index, num ->
            val radioButton =
                View.inflate(context, getShortRadioResourceID(), null) as RadioButton
            radioButton.tag = num
            radioButton.text = num.toString()
            val layoutParams = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(0, 0, SimpleDensityTools.dpToPx(9.0f), 0)
            radioButton.layoutParams = layoutParams

            quantityRadioGroup.addView(radioButton)

            radioButton.isChecked = index == 0
        }
    }

    /**
     * checkedRadioButtonId is -1 when nothing is checked, for example when the list for that group
     * was empty.
     */
    private fun getSelectedRadioButton(radioGroup: RadioGroup): RadioButton? {
        val checkedId = radioGroup.checkedRadioButtonId
        if (checkedId != -1) {
            return radioGroup.findViewById(checkedId)
        }
        return null
    }

    fun getCountdownOption(): String {
        // With no selection, the tag is null and Kotlin's toString on null yields the string
        // "null", not an empty string.
        return getSelectedRadioButton(countdownRadioGroup)?.tag.toString()
    }

    fun getGoldsOption(): Int {
        return if (customGoldsEdit.visibility == View.VISIBLE) {
            // Text that is empty or not a number gives 0. For example, "50" gives 50 and "abc"
            // gives 0.
            customGoldsEdit.text.toString().toIntOrNull() ?: 0
        } else {
            // This returns 0 when no button is checked or when the tag is not an Int.
            getSelectedRadioButton(goldsRadioGroup)?.tag as? Int ?: 0
        }
    }

    fun getQuantityOption(): Int {
        return getSelectedRadioButton(quantityRadioGroup)?.tag as? Int ?: 0
    }


    /**
     * The long layout is used only for countdown buttons. The short layout below is used for the
     * amount and quantity buttons.
     */
    private fun getLongRadioResourceID(): Int {
        return if (isWorld) {
            R.layout.red_packet_radio_long_world
        } else {
            R.layout.red_packet_radio_long_room
        }
    }

    private fun getShortRadioResourceID(): Int {
        return if (isWorld) {
            R.layout.red_packet_radio_short_world
        } else {
            R.layout.red_packet_radio_short_room
        }
    }
}
