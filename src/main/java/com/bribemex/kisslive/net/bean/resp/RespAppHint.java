/*
 * Groups hint texts: a single publish hint, a map of string keys to default friend texts, and a
 * nested set of profile hints. Each UpdateUserInfoEntity field holds the hint for one profile item
 * and is null when not supplied.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.Map;

public class RespAppHint {
    public UpdateUserInfoEntity updateUserInfo;
    public String dynamicPublishHint;
    /**
     * 好友默认文案
     */
    public Map<String, String> friendDefaultContent;

    public static class UpdateUserInfoEntity {
        public String profileNicknameHint;
        public String profileInterestsHint;
        public String profilePurposeHint;
        public String profileBirthdayHint;
        public String profileBioHint;
        public String profileHometownHint;
        public String profileVoiceHint;
    }

}
