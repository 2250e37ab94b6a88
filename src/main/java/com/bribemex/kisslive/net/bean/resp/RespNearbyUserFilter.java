/*
 * Serializable filter options: nationality, gender and time lists of name-value pairs, each with
 * an int default index.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;
import java.util.List;

public class RespNearbyUserFilter implements Serializable {

    /**
     * 国家列表
     */
    public List<NearbyUserFilterEntity> nationalityList;

    /**
     * 国家默认选中值
     */
    public int nationalityDefaultIndex;

    /**
     * 性别列表
     */
    public List<NearbyUserFilterEntity> genderList;

    /**
     * 性别默认选中值
     */
    public int genderDefaultIndex;


    /**
     * 时间列表
     */
    public List<NearbyUserFilterEntity> timeList;

    /**
     * 时间默认选中值
     */
    public int timeDefaultIndex;

    /**
     * A non-static inner class, so each entry holds a reference to its enclosing
     * RespNearbyUserFilter, and serializing an entry also serializes that outer object.
     */
    public class NearbyUserFilterEntity implements Serializable {
        public String name;
        public String value;
    }

}
