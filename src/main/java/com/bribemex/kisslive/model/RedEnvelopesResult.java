/*
 * Serializable result record; diamond is an int here, while RedEnvelopesEntity stores diamond as a
 * long.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;
import java.util.Map;

public class RedEnvelopesResult implements Serializable {

    public String avatar;
    public int diamond;
    public Map<String, String> receiveDesc;//	获得描述
}
