// Stand-in for NetEase YiDun HTProtect's token result: a code (200 when a token was issued) and the token.
package com.netease.htprotect.result;

public class AntiCheatResult {
    public final int code;
    public final String token;

    public AntiCheatResult(int code, String token) {
        this.code = code;
        this.token = token;
    }
}
