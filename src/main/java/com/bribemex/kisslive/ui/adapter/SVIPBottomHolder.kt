/*
 * Keeps the subtitle text and the privilege grid of one SVIP banner page, both looked up once when
 * the holder is created.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R

class SVIPBottomHolder(view: View) : RecyclerView.ViewHolder(view) {
    var bottomSubTitle: AppCompatTextView = view.findViewById(R.id.bottomSubTitle)
    var bottomList: RecyclerView = view.findViewById(R.id.bottomList)
}
