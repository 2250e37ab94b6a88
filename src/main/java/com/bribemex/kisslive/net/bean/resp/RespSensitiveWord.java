/*
 * Holds three word lists, for user info, room info and messages, plus a version string for those
 * lists.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;

public class RespSensitiveWord {

    /**
     * userInfoWord : []
     * roomInfoWord : []
     * messageWord : []
     */

    public List<String> userInfoWord;
    public List<String> roomInfoWord;
    public List<String> messageWord;
    public String sensitiveWordsVersion;
}
