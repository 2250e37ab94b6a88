/*
 * Renders identityId as a row of character images inside the inflated root LinearLayout. Assigning
 * identityId clears the row and, under right-to-left layout, reverses the characters. It then adds
 * one ImageView per character, sized from getItemWidth. fillContinueView then gives each child
 * ViewUtil's drawable in the same order. The string is the view's only state, and nothing is drawn
 * until it is set to a non-empty value.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.BaseLinearLayout
import com.bribemex.kisslive.util.ViewUtil

class SuperIdView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseLinearLayout(context, attrs, defStyleAttr) {

    /**
     * The row is cleared before the empty check, so assigning an empty string leaves the row with
     * no images.
     */
    var identityId: String = ""
        set(value) {
            field = value
            findViewById<LinearLayout>(R.id.root).removeAllViews()
            val nums = field.toCharArray()
            if (nums.isEmpty()) {
                return
            }
            val isRtl = ViewUtil.isRtl()
            // Under RTL the array is reversed, so child 0 holds the last character of the string.
            val array = if (isRtl) {
                nums.reversedArray()
            } else {
                nums
            }
            for (index in array.indices) {
                // The width is the character's unit times 4, so "6" gives 24 px and "1" gives 16
                // px. Characters missing from the table get 0 and take no horizontal space. Every
                // slot is 40 px high.
                val itemWidth = getItemWidth(array[index]) * 4
                val perDH = 40
                // one ImageView per character
                findViewById<LinearLayout>(R.id.root).addView(
                        createContinueImageView(
                                itemWidth,
                                perDH
                        ), findViewById<LinearLayout>(R.id.root).childCount
                )
            }

            fillContinueView(array)

        }


    override fun initView() {
        inflate(context, R.layout.view_identityid, this)
    }

    private fun createContinueImageView(width: Int, height: Int): ImageView {
        val imageView = ImageView(context)
        val lp = LinearLayout.LayoutParams(width, height)
        imageView.layoutParams = lp
        // CENTER draws the drawable at its own size without scaling, so the slot width only sets
        // the space around it.
        imageView.scaleType = ImageView.ScaleType.CENTER
        return imageView
    }

    private fun fillContinueView(nums: CharArray) {
        var index = 0
        for (num in nums) {
            print(index)
            // Child indexes match array indexes because the setter has just added exactly one
            // child per character after removeAllViews.
            val img = findViewById<LinearLayout>(R.id.root).getChildAt(index) as ImageView
            val identityIdContinueNumber = ViewUtil.getIdentityIdContinueNumber(context, num)
            img.setImageDrawable(identityIdContinueNumber)
            index++
        }
    }

    /**
     * Gives a width unit for each digit and for 'D', 'I' and ':'. The match is on the
     * one-character string, so any other character, including lowercase letters, gets 0.
     */
    private fun getItemWidth(s: Char): Int {
        return when (s.toString()) {
            "0" -> 5
            "1" -> 4
            "2" -> 5
            "3" -> 5
            "4" -> 5
            "5" -> 5
            "6" -> 6
            "7" -> 5
            "8" -> 5
            "9" -> 5
            "D" -> 6
            "I" -> 3
            ":" -> 4
            else -> 0
        }
    }
}
