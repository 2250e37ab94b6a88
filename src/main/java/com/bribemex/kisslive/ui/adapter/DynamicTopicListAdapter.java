/*
 * Binds topic entities to rows of item_topic_list, showing the topic name and a count line. The
 * count line is built from the dynamic_amount string resource by replacing its ${amount}
 * placeholder with the topic's dynamic amount.
 */
package com.bribemex.kisslive.ui.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bribemex.kisslive.R;
import com.bribemex.kisslive.model.TopicEntity;

import java.util.ArrayList;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

/**
 * 动态话题列表适配器
 */
public final class DynamicTopicListAdapter extends BaseQuickAdapter<TopicEntity, BaseViewHolder> {
    public DynamicTopicListAdapter(@Nullable ArrayList<TopicEntity> list) {
        super(R.layout.item_topic_list, list);
    }

    @Override
    protected void convert(@Nullable BaseViewHolder helper, @Nullable TopicEntity item) {
        final TextView topicView = helper == null ? null : helper.getTextView(R.id.topicTv);
        if (topicView != null) {
            // A null item clears the name.
            topicView.setText(item == null ? null : item.getTopicName());
        }
        final TextView amountView = helper == null ? null : helper.getTextView(R.id.amountTv);
        if (amountView != null) {
            // mContext is the adapter's context from BaseQuickAdapter; without it the count text
            // is cleared.
            final String template = mContext == null ? null : mContext.getString(R.string.dynamic_amount);

            String content = null;
            if (template != null) {
                // Every case-sensitive occurrence of the literal ${amount} is replaced, so an
                // amount of 12 puts "12" wherever the placeholder appears; a null item inserts the
                // text "null".
                content = StringsKt.replace(template, "${amount}", String.valueOf(item == null ? null : item.getDynamicAmount()), false);
            }
            amountView.setText(content);
        }
    }
}
