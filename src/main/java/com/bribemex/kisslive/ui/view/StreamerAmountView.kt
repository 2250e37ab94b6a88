/*
 * Draws an integer as images inside the inflated root LinearLayout: first the ic_room_streamer_x
 * image, then one image per character of the number. setAmount grows or trims the root's children
 * until there is exactly one more child than the number of characters. fillContinueView then sets
 * child 0 to the x image and each following child to ViewUtil's drawable for that character.
 * Children are reused between calls, so only the difference in length is added or removed.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.BaseLinearLayout
import com.bribemex.kisslive.util.ViewUtil

class StreamerAmountView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLinearLayout(context, attrs, defStyleAttr) {

    override fun initView() {
        inflate(context, R.layout.view_streamer_amount, this)
    }

    private fun createContinueImageView(width: Int, height: Int): ImageView {
        val imageView = ImageView(context)
        val lp = LinearLayout.LayoutParams(width, height)
        imageView.layoutParams = lp
        return imageView
    }

    fun setAmount(amount: Int) {
        val length = amount.toString().length
        val perDW = 42
        // The height is 42 * 1.71 = 71.82, truncated to 71 px.
        val perDH = (perDW * 1.71).toInt()
        val nums = amount.toString().toCharArray()
        if (nums.isEmpty()) {
            return
        }
        // 还需要几个ImageView
        while (findViewById<LinearLayout>(R.id.root).childCount <= nums.size) {
            // The loop stops when childCount reaches nums.size + 1, with one slot for the leading
            // image. For example, 120 has 3 characters, so the root ends with 4 children. A
            // negative amount's minus sign counts as a character.
            findViewById<LinearLayout>(R.id.root).addView(
                createContinueImageView(
                    perDW,
                    perDH
                ), findViewById<LinearLayout>(R.id.root).childCount
            )
        }
        val root = findViewById<LinearLayout>(R.id.root)
        // Children left over from an earlier, longer amount are dropped from index nums.size + 1
        // onward. For example, with 6 children and 2 digits, 3 views are removed starting at index
        // 3.
        if (root.childCount > nums.size + 1) {
            root.removeViews(nums.size + 1, root.childCount - nums.size - 1)
        }
        fillContinueView(nums)
    }

    private fun fillContinueView(nums: CharArray) {
        // The casts expect every root child to be an ImageView. Digits start at index 1 because
        // child 0 holds the x image.
        val img = findViewById<LinearLayout>(R.id.root).getChildAt(0) as ImageView
        img.setImageResource(R.mipmap.ic_room_streamer_x)
        var index = 1
        for (num in nums) {
            val img = findViewById<LinearLayout>(R.id.root).getChildAt(index) as ImageView
            img.setImageDrawable(ViewUtil.getGiftStreamerContinueNumber(context, num))
            index++
        }
    }
}
