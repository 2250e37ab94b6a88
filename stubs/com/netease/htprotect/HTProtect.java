// Stand-in for NetEase YiDun HTProtect: no risk-control service here; a token request answers an empty token, so requests go out without one.
package com.netease.htprotect;

import com.netease.htprotect.result.AntiCheatResult;

public class HTProtect {
    /** Code of a token request that got no token. */
    public static final int NO_TOKEN = -1;

    public static AntiCheatResult getToken(int timeout, String businessId) {
        return new AntiCheatResult(NO_TOKEN, "");
    }

    public static int setRoleInfo(String businessId, String roleId, String roleName, String roleAccount,
                                  String roleServer, int serverId, String gameJson) {
        return 0;
    }

    public static void logOut() {
    }
}
