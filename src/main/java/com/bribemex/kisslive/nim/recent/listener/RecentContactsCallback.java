/*
 * Callbacks for item, avatar and long clicks on a RecentConstanctEneity, for unread-count changes,
 * and for when recent contacts finish loading.
 */
package com.bribemex.kisslive.nim.recent.listener;

import com.bribemex.kisslive.model.RecentConstanctEneity;

public interface RecentContactsCallback {
    // 点击最近联系人事件
    void onItemClick(RecentConstanctEneity recent);

    // 点击最近联系人头像事件
    void onAvatarClick(RecentConstanctEneity recent);

    // 长按最近联系人事件
    void onLongItemClick(RecentConstanctEneity recent);

    // 未读数变更事件
    void onUnreadCountChange(int unreadCount);

    void onRecentContactsLoaded();
}
