/*
 * Holds a list of recharge records, where each record keeps its time as a long and its amount as a
 * String.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.ArrayList;

public class RespRechargeDiamondHistory {


    public ArrayList<RechargeHistoryEntity> rechargeList;


    public class RechargeHistoryEntity {
        public String description;

        public long rechargeTime;

        public String rechargeImg;

        public String ownMoney;

        public String title;

    }

}
