package com.bribemex.kisslive.model;

import java.io.Serializable;

public class CountryEntity implements Serializable {

    /**
     * parent : 1
     * countryId : 8
     * countryName : Japan
     * hometownAbbreviation : Jpan
     */

    public String parent; //所属洲ID
    public String countryId; //国家ID
    public String countryIcon; //国家图标{@link Url}
    public String countryName; //国家名
    public String hometownAbbreviation; //家乡简写
    public String hometownCircularIcon; //家乡图标{@link Url}
    /**
     * Starts true for every new instance until something sets it false.
     */
    public boolean isVisible = true;
}
