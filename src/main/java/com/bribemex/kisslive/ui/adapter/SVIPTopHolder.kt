/*
 * Holds the views of one SVIP header row so binding code can set them directly. Each view is
 * looked up by id once, when the holder is created. Every field is a public var, so code outside
 * this holder fills in the images, texts and progress views.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R

/**
 * Each lookup is assigned to a non-null type, so a layout missing any of these ids throws an
 * exception as soon as the holder is built.
 */
class SVIPTopHolder(view: View) : RecyclerView.ViewHolder(view) {
    var sVipTopRoot: ConstraintLayout = view.findViewById(R.id.sVipTopRoot)
    var bgIV: AppCompatImageView = view.findViewById(R.id.bgIV)
    var rechargeBgIV: AppCompatImageView = view.findViewById(R.id.rechargeBgIV)
    var imageIV: AppCompatImageView = view.findViewById(R.id.imageIV)
    var rechargeTV: AppCompatTextView = view.findViewById(R.id.rechargeTV)
    var validUntilTV: AppCompatTextView = view.findViewById(R.id.validUntilTV)
    var soonTV: AppCompatTextView = view.findViewById(R.id.soonTV)
    var sVipProgressLay: ConstraintLayout = view.findViewById(R.id.sVipProgressLay)
    /**
     * This is typed only as View, so callers get just the base View API for it, unlike the typed
     * image and text fields around it.
     */
    var sVipProgress: View = view.findViewById(R.id.sVipProgress)
    var progressNextNum: AppCompatTextView = view.findViewById(R.id.progressNextNum)
    var progressNextNumIV: AppCompatImageView = view.findViewById(R.id.progressNextNumIV)
    var activateTV: AppCompatTextView = view.findViewById(R.id.activateTV)
    var progressLeftTip: AppCompatTextView = view.findViewById(R.id.progressLeftTip)
    var progressRightTip: AppCompatTextView = view.findViewById(R.id.progressRightTip)


}
