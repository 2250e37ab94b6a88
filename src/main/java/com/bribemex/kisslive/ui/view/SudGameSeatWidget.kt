/*
 * Inflates one seat item layout and exposes its button, avatar and name child views. Each getter
 * calls findViewById on every read, so nothing is cached. A getter returns null if its id is not
 * in the inflated tree.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.google.android.material.imageview.ShapeableImageView

/**
 * @description 游戏房间内座位项布局
 */
class SudGameSeatWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    val button: TouchDownImageView?
        get() = findViewById(R.id.button)

    val avatar: ShapeableImageView?
        get() = findViewById(R.id.avatar)

    val name: AppCompatTextView?
        get() = findViewById(R.id.name)

    override fun initView() {
        inflate(context, R.layout.widget_sud_game_seat, this)
    }
}
