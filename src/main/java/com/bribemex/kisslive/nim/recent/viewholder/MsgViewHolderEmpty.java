/*
 * Binds nothing: refresh ignores its item, so the row shows its inflated layout unchanged.
 */
package com.bribemex.kisslive.nim.recent.viewholder;

import android.view.View;

public class MsgViewHolderEmpty extends TViewHolder {

    public MsgViewHolderEmpty(View itemView) {
        super(itemView);
    }

    @Override
    public void refresh(Object item) {

    }

}
