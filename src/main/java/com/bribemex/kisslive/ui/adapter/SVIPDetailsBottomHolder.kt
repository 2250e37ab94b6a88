/*
 * Holds the description list view of one SVIP details banner page, found once when the holder is
 * created.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R

class SVIPDetailsBottomHolder(view: View) : RecyclerView.ViewHolder(view) {
    var sVipDetailsRcv: RecyclerView = view.findViewById<RecyclerView>(R.id.sVipDetailsRcv)
}
