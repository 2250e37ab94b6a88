/*
 * Carries room level progress, tags, the announcement, club counts, banners and the admin
 * permission switches for a room.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.model.RoomTagEntity;

import java.util.ArrayList;
import java.util.List;

public class RespRoomInfo {
    public long totalLevelScore;//升级所需总积分
    public long levelMinScore;//当前等级最低积分
    public long levelMaxScore;//下一等级最低积分
    public int roomLevel;//当前等级
    public int roomMaxLevel;//最大等级
    public RoomTagEntity currentTag;//当前选中的Tag
    public List<RoomTagEntity> roomTagList;//Tag列表
    public String levelWebUrl;

    /**
     * 房屋公告
     */
    public String roomAnnouncement;

    public String clubAmount;
    public String maxClubAmount;

    public String language; //language
    public String country; //Icon url

    public ArrayList<BannerEntity> roomInfoBannerList;

    public PermissionConfigInfo permissionConfigInfo;

    /**
     * Static nested class, so the permissions object exists without an enclosing RespRoomInfo, and
     * every field is an int that reads 0 when unset.
     */
    public static class PermissionConfigInfo {
        /**
         * 管理员权限
         * 0 关, 1 开
         * */
        public int adminMuteMic;
        /**
         * Like adminMuteMic, these are int switches, and an unset one reads as 0.
         */
        public int adminLockMic;
        public int adminKickOffMic;
        public int adminChangeWallpaper;
        public int adminChangeTopic;
        public int adminVideoMode;
        public int adminMuteUser;
        public int adminEndSudGameEarly;
        public int adminSudGameMode;
        public int adminChangePwd;
        public int adminPwdFreeEnterRoom;
        public int adminBlackUser;
        public int adminChangeOnMicType;

        /**
         * The encodings below differ: onMic uses 1 for allowed, while playMusic uses 0 for
         * allowed, so an unset playMusic of 0 reads as permitted.
         */
        public int adminBanText;
        /**
         * 管理员是否可以上麦
         * 0 不可以, 1 可以
         * */
        public int onMic;
        /**
         * 管理员是否可以播放音乐
         * 0 可以, 1 不可以
         * */
        public int playMusic;
    }
}
