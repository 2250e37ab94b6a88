/*
 * Supplies search tags to the flow-layout tag adapter. Each tag is inflated from
 * item_home_search_tag, the tv_tag TextView itself serves as the holder, and convert sets its
 * text.
 */
package com.bribemex.kisslive.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.ui.view.flowlayout.BaseTagAdapter;

/**
 * 搜索标签适配器
 */
public class HomeSearchTagAdapter extends BaseTagAdapter<String, TextView> {

    public HomeSearchTagAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_home_search_tag;
    }

    @Override
    protected void convert(TextView view, String s, int position) {
        view.setText(s);
    }

    @Override
    protected TextView newViewHolder(View view) {
        // The returned TextView is what convert later receives for this tag.
        return view.findViewById(R.id.tv_tag);
    }
}
