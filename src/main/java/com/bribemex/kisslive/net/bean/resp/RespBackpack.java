/*
 * Extends BaseResponseEntity with backpack data: groups of props by type, each group holding
 * propInfo items, plus a list of banner recommendations.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;
import java.util.List;

public class RespBackpack extends BaseResponseEntity {
    public List<Backpack> propList;
    public List<Recommend> packgeBannerList;

    /**
     * Serializable, like propInfo, so a group and its items can be serialized together.
     */
    public static class Backpack implements Serializable {
        public String typeName;
        public List<propInfo> propInfo;
        public String propType;
    }

    public static class propInfo implements Serializable {

        public long expireTime;// 	有效期（时间戳）
        public String propId;//	商品编号
        public String propName;//	商品名称
        public String image;//	商品Ul地址
        public String propType;//	商品类型
        /**
         * Boxed Integer, like propNum, so an absent value is null, and unboxing it directly would
         * throw NullPointerException.
         */
        public Integer price;//	价格
        public Integer propNum;//	数量
        public String isMoney;//	是否钻石购买(0:否，1：是)
        public String isExpire;//	是否永久（0:否，1：是）
        public String amId;//	动画编号
        public String wallId;//	壁纸编号
        public String propAnim;//	商品动画Ul地址
        /**
         * Selection flag, false on each new instance until changed.
         */
        public boolean isSelect =false;
    }

    public static class Recommend {
        public String image;
        public String title;
        public String content;
        public String imgPath;
        public int skipType;



    }


}
