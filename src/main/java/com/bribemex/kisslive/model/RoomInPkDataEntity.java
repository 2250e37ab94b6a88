/*
 * Serializable PK state: scores and timestamp are Strings defaulting to "0", and both ranking
 * lists start empty rather than null.
 */
package com.bribemex.kisslive.model;

import com.bribemex.kisslive.util.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoomInPkDataEntity implements Serializable {
    public String groupAScore = "0";
    public String groupBScore = "0";
    public String timeStamp = "0";
    public String winner = "";      // A,B,平局
    public String pkId = "";
    public List<RoomPKInfoEntity.GroupUser> groupASendTop = new ArrayList<>();  //A周星榜  pk开始时会发
    public List<RoomPKInfoEntity.GroupUser> groupBSendTop = new ArrayList<>();  // B周星榜  pk开始时会发
    public String version;
    /**
     * The PK type is stored as its int code rather than the enum, so serialization keeps only the
     * number, and getPkType maps it back through Constants.PKTypeEnum.valueOfCode.
     */
    private int pkTypeCode = 0;

    public Constants.PKTypeEnum getPkType() {
        return Constants.PKTypeEnum.valueOfCode(pkTypeCode);
    }

    /**
     * Passing null throws NullPointerException when getCode is called.
     */
    public void setPkType(Constants.PKTypeEnum type) {
        pkTypeCode = type.getCode();
    }
}
