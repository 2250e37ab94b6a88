/*
 * Describes a prop use: the prop id and count, plus an optional result holding a type and a list
 * of prizes. Each prize has an id, an image URL, a type and an amount. All three classes are
 * Serializable, with public fields and no defaults, so the result and the prize list stay null
 * unless set.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;
import java.util.ArrayList;

public class RespUseProp implements Serializable {
    public String propId;//propId
    public int propNum;//道具数量
    public UseBagExResultEntity exResult;

    public static class UseBagExResultEntity implements Serializable{
        public String propType;
        public ArrayList<UseBagPrizeEntity> prizeList;
    }

    public static class UseBagPrizeEntity implements Serializable{
        public String prizeId;
        public String prizeImageUrl;
        public String prizeType;
        public int prizeAmount;
    }
}
