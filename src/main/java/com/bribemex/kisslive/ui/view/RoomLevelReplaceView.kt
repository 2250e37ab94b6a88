/*
 * A linear layout whose only behaviour is inflating view_room_level_replace into itself in
 * initView; it keeps no state.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.BaseLinearLayout

class RoomLevelReplaceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseLinearLayout(context, attrs, defStyleAttr) {
    override fun initView() {
        inflate(context, R.layout.view_room_level_replace, this)
    }
}
