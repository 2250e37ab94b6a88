/*
 * Holds shared constants for the mini-game screens: game type IDs, table and seat payload keys,
 * seat counts, role codes and a layout animation time. It also holds helpers that store the game
 * mode and rule for each game type in MMKV, under a fixed prefix plus the type, and that store the
 * currently selected game type.
 */
package com.bribemex.kisslive.util

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.util.mmkv.MMKVUtil

const val SUD_BALOOT = "baloot"//布洛特
const val SUD_BILLIARDS = "billiards"//斯诺克
const val SUD_CLOBBER = "carrom" //卡隆
const val SUD_DOMINO = "domino" //多米诺
const val SUD_LIARS_MASTER = "cheaterbar"  //欺骗吧 骗子酒馆
const val SUD_LUDO = "ludo" //飞行棋
const val SUD_MONSTER_CRUSH = "matcher" //连连看
const val SUD_SNAKES_AND_LADDERS = "snakeladder" //蛇梯棋
const val SUD_UMO = "umo" //国王棋，乌莫

const val SUD_GAME_ROOM_QUEEN_TABLE_STATUS = "tableStatus"
const val SUD_GAME_ROOM_QUEEN_TABLE_INFO = "tableInfo"
const val SUD_GAME_ROOM_QUEEN_TABLE_STATUS_V2 = "tableStatusV2"
const val SUD_GAME_ROOM_QUEEN_SEAT_INFO_MAP = "seatInfoMap"
const val PREPARING = "PREPARING"//准备中
const val RUNNING = "RUNNING"//游戏中
const val SUD_USER_NUM_2 = 2
const val SUD_USER_NUM_3 = 3
const val SUD_USER_NUM_4 = 4
const val SUD_USER_NUM_6 = 6
const val SUD_TOTAL_SETTLMENT_SORCE_LIST = "totalSudSettleSorceList"
/**
 * Seat value that marks a locked seat.
 */
const val SUD_GAME_SEAT_IS_LOCKED = "-1"
const val SUD_LAST_SUD_GAME_DATA = "lastSudGameData"
const val SUD_LAYOUT_ANIM_DURATION = 400L //ms
const val SUD_USER_ROLE_CREATOR_TAG = "manager" //身份：房主、参与者、没参与者
const val SUD_USER_ROLE_CREATOR = "0"
const val SUD_USER_ROLE_JOIN = "1"
const val SUD_USER_ROLE_NOT_JOIN = "2"

fun getOptimalRatio(gameType: String?): Float {
    // Baloot and carrom get 1.2777778. Every other type, including null, gets 220/198, about
    // 1.111.
    return if (gameType == SUD_BALOOT || gameType == SUD_CLOBBER) {//卡隆、布洛特
        1.2777778f
    } else {
        220f / 198f
    }
}

/** read cached gameMode from disk **/
fun getSudGameModeCache(gameType: String): Int {
    // Returns mode 1 when no mode has been saved for this type or the stored value is not an Int.
    return MMKVUtil.getInstance().decodePrimitive("SudGameMode${gameType}", Int::class.java) as? Int ?: 1
}

/** save current gameMode on disk **/
fun setSudGameModeCache(gameType: String, gameMode: Int) {
    MMKVUtil.getInstance().encodePrimitive("SudGameMode${gameType}", gameMode)
}

/** read cached game rule from disk **/
fun getSudGameRule(gameType: String): String {
    // Returns "" when no rule is stored, which isFreeMode treats as free.
    return MMKVUtil.getInstance().decodePrimitive("SudGameRule${gameType}", String::class.java) as? String ?: ""
}

/** save current game rule on disk **/
fun setSudGameRule(gameType: String, content: String) {
    MMKVUtil.getInstance().encodePrimitive("SudGameRule${gameType}", content)
}

fun setSudGameType(from: String, gameType: String?) {
    DebugLog.e("ZYHSVTXBJVAP", "from = $from , setSudGameType: $gameType")
    // A null gameType is stored as ludo, so the getter below never returns null.
    MMKVUtil.getInstance().encodePrimitive("SudGameType", gameType ?: SUD_LUDO)
}

val sudGameType: String
  get() {
    // Returns ludo until a type has been set.
    return MMKVUtil.getInstance().decodePrimitive("SudGameType", String::class.java) as? String ?: SUD_LUDO
}

fun isFreeMode(gameRule: String?): Boolean {
    // Null, blank, "0" and "0,0" count as free mode; any other value, such as "1,0", does not.
    return gameRule.isNullOrBlank() || "0" == gameRule || "0,0" == gameRule
}
