/*
 * Serializable medal record whose natural ordering puts medals with inUse "1" first.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;
import java.util.List;

public class MedalEntity implements Serializable ,Comparable<MedalEntity>{
    public long expNext;
    public long exp;
    public int useLevel;
    public int level;
    public String inUse;   //"1" 表示使用中，排在前面
    public String medalId;  //勋章id
    public List<String> medalUrls;
    public List<String> medalName; //勋章名称List
    public List<String> desc;

    public MedalInfo medalInfo; //勋章信息

    /**
     * Transient, so Java serialization drops it and a restored medal reads false.
     */
    public transient boolean placeholder = false;

    @Override
    public int compareTo(MedalEntity medalEntity) {
        if ("1".equals(this.inUse) && !"1".equals(medalEntity.inUse)) {
            return -1;
        }else if("1".equals(medalEntity.inUse) && !"1".equals(this.inUse)){
            return 1;
        }else {
            return 0;
        }
    }

    public static class MedalInfo {
        public String image;
        public String staticImage; //勋章静态图片

    }
}
