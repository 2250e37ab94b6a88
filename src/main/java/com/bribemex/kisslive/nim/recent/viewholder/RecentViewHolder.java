/*
 * Binds a RecentConstanctEneity to the row in two steps. First it uses the stored fields: content
 * from the subclass, the time, the capped unread count, the fixed or empty name and the stored
 * avatar. Then a user-info lookup may fill in the name and avatar later. The lookup callback
 * checks that the row still shows the same conversation before it touches any view.
 */
package com.bribemex.kisslive.nim.recent.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.im.bean.TimUserInfoBean;
import com.bribemex.kisslive.im.manager.ImUserInfoManager;
import com.bribemex.kisslive.model.RecentConstanctEneity;
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil;
import com.bribemex.kisslive.ui.view.AvatarView;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

/**
 * One row of the conversation list: the peer's avatar and name, the last message (as the
 * subclass describes it), its time and the unread count.
 */
public abstract class RecentViewHolder extends TViewHolder {

    protected RecentConstanctEneity recent;

    private final AvatarView avatar;
    private final TextView nameTv;
    private final TextView contentTv;
    private final TextView timeTv;
    private final TextView unreadTv;

    public RecentViewHolder(View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.recent_avatar);
        nameTv = itemView.findViewById(R.id.recent_name);
        contentTv = itemView.findViewById(R.id.recent_content);
        timeTv = itemView.findViewById(R.id.recent_time);
        unreadTv = itemView.findViewById(R.id.recent_unread);
    }

    /**
     * The last message as the row shows it.
     */
    protected abstract String getContent();

    @Override
    public void refresh(Object item) {
        final RecentConstanctEneity bound = (RecentConstanctEneity) item;
        // Set before getContent, which is subclass code that can read recent, and before the
        // lookup, whose callback compares against it.
        recent = bound;
        contentTv.setText(getContent());
        // A time of 0 or less leaves the time blank.
        timeTv.setText(recent.getTime() > 0 ? TimeUtil.getTimeShowString(recent.getTime(), true) : "");
        int unread = recent.getUnreadCount();
        unreadTv.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // Counts above 99 show "99+". A count of 0 still sets "0", but on a hidden view.
        unreadTv.setText(unread > 99 ? "99+" : String.valueOf(unread));
        // For ordinary accounts fixedName returns null, so the name stays blank until the lookup
        // returns one.
        nameTv.setText(fixedName(recent.getContactId()));
        avatar.updateAvatar(recent.headImg);
        ImUserInfoManager.INSTANCE.getUserInfo(recent.getContactId(), userInfo -> {
            // A recycled row may show another conversation by the time the info arrives.
            if (recent != bound) {
                return;
            }
            String name = null;
            String head = null;
            if (userInfo instanceof TimUserInfoBean) {
                name = ((TimUserInfoBean) userInfo).getNickName();
                head = ((TimUserInfoBean) userInfo).getFaceUrl();
            } else if (userInfo instanceof NimUserInfo) {
                name = ((NimUserInfo) userInfo).getName();
                head = ((NimUserInfo) userInfo).getAvatar();
            }
            // A name from the lookup never replaces a fixed service name, and an empty name keeps
            // what is shown. An empty face URL likewise keeps the stored avatar.
            if (!TextUtils.isEmpty(name) && fixedName(bound.getContactId()) == null) {
                nameTv.setText(name);
            }
            if (!TextUtils.isEmpty(head)) {
                avatar.updateAvatar(head);
            }
        });
    }

    /**
     * The service accounts are named as their chat screens title them.
     */
    private String fixedName(String account) {
        // Three accounts map to fixed string resources. Any other account, or null, gives null.
        if ("10009901".equals(account)) {
            return context.getString(R.string.nick_name_system_notice);
        } else if ("10009902".equals(account)) {
            return context.getString(R.string.nick_name_system_message);
        } else if ("10009903".equals(account)) {
            return context.getString(R.string.nick_name_vip_assistant);
        }
        return null;
    }
}
