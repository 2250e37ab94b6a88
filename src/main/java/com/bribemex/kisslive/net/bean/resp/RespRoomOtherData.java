/*
 * Collects extra room data: game button, rocket timing and animations, banners, mic-task settings,
 * red envelope state, image-sending limits and a list of game match entries. GameMatchInfo is the
 * only type here with behavior, and it identifies an entry by its roomId.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.model.GameButtonEntity;
import com.bribemex.kisslive.model.RedEnvelopesEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RespRoomOtherData {

    public GameButtonEntity gameButtonShowIcon;

    public long rocketEndTimestamp;

    public ArrayList<BannerEntity> chatRoomBannerList;

    /**
     * 继续按麦任务开关 0:关  1:开
     */
    public boolean continuousMicTaskSwitch;

    /**
     * 继续按麦任务挂麦后多少分钟
     */
    public int continuousMicTaskMinutes;

    /**
     * 继续按麦任务奖励
     */
    public List<TaskRewardEntity> continuousMicTaskRewardList;

    public String redEnvelopesIsOpen;
    public ArrayList<RedEnvelopesEntity> redEnvelopesList;

    public BannerEntity carParkBanner;
    public String gameHallTableNetEaseRoomId;
    public List<GameMatchInfo> gameMatchDataList;

    public String sendImgToggle;
    public int sendImgLevel;

    public BannerEntity chatRoomLuckyBagBanner;

    public String rocketAnimationUrl;

    public List<String> rocketAnimationUrlList;

    public String rocketTriggerUserHead;

    public static class GameMatchInfo{
        public String gameIcon;
        public String roomCover;
        public String roomId;
        //游戏显示类型：  1:未知 2:电音数据，3:游戏统计数据
        public int type = 1;
        //展示次数：  初始化为0
        public int showTimes = 0;
        //游戏当前数据类型 1：一般语音厅（对应type1） 2：电音房（对应type2）3: 对战房
        public int dataType;

        public long version;

        /**
         * Equality uses roomId alone, so entries for the same room with a different type,
         * showTimes or version count as equal in sets, map keys and List.contains. instanceof
         * rejects null, and two null roomIds compare equal through Objects.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof GameMatchInfo)
                return Objects.equals(((GameMatchInfo) o).roomId, roomId);
            return false;
        }

        /**
         * Kept in step with equals by hashing roomId only, and a null roomId hashes to 0.
         */
        @Override
        public int hashCode() {
            return Objects.hashCode(roomId);
        }
    }
}
