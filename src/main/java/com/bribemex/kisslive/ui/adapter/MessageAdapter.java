/*
 * Rows use the platform's one-line list layout, with each message's content written into text1. A
 * null holder or message leaves the row unchanged.
 */
package com.bribemex.kisslive.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 社交消息列表：每行显示一条消息的内容
 */
public final class MessageAdapter extends BaseQuickAdapter<IMMessage, BaseViewHolder> {

    public MessageAdapter(@Nullable List<IMMessage> data) {
        super(android.R.layout.simple_list_item_1, data);
    }

    @Override
    protected void convert(@Nullable BaseViewHolder helper, @Nullable IMMessage item) {
        if (helper != null && item != null) {
            helper.setText(android.R.id.text1, item.getContent());
        }
    }
}
