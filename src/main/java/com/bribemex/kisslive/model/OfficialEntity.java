/*
 * An official image plus a string-to-string map of descriptions.
 */
package com.bribemex.kisslive.model;

import java.util.Map;

public class OfficialEntity {
    public String officialImg;
    public Map<String,String> officialDesc;
}
