package com.bribemex.kisslive.nim.cache;

/**
 * Names of team (group session) members. The app keeps no team nicknames of its own, so a member
 * is named as the user cache names the account.
 */
public class TeamDataCache {

    public static TeamDataCache getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        final static TeamDataCache instance = new TeamDataCache();
    }

    /**
     * "你" for the logged-in account, otherwise the member's display name.
     */
    public String getTeamMemberDisplayNameYou(String tid, String account) {
        return NimUserInfoCache.getInstance().getUserDisplayNameYou(account);
    }
}
