/*
 * Forwards show to the IHorn returned by getView; if that is null, nothing runs, callback
 * included.
 */
package com.bribemex.kisslive.ui.view

import com.bribemex.kisslive.model.Horn
import com.bribemex.kisslive.util.HornHelper

interface BaseHorn :HornHelper.IHorn{
    fun getView(): HornHelper.IHorn?

    override fun show(horn: Horn, callback: () -> Unit) {
        getView()?.show(horn, callback)
    }

}
