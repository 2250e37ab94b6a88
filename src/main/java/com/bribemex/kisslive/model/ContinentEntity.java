package com.bribemex.kisslive.model;

import java.util.List;

public class ContinentEntity {

    /**
     * continentsId : 1
     * continentName : Asia
     */

    public String continentsId; //洲ID
    /**
     * Ids are strings, so compare them with equals.
     */
    public String continentsIcon; //洲图标{@link Url}
    public String continentName;//洲名
    public List<CountryEntity> info;//国家集合

}
