/*
 * Wraps a list of ContinentEntity items under the field data.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.ContinentEntity;

import java.util.List;

public class RespCountryInfo {

    public List<ContinentEntity> data;

}
