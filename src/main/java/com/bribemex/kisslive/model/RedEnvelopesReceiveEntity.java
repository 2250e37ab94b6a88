/*
 * Serializable record of two nicknames with a long money amount, and no methods.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;

public class RedEnvelopesReceiveEntity implements Serializable {
    public String giveOutNickName;
    public String receiveNickName;
    public long money;

}
