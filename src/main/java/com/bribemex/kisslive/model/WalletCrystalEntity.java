/*
 * A wallet line: a title, a number string and a timestamp.
 */
package com.bribemex.kisslive.model;

public class WalletCrystalEntity {

    public String title;
    public String number;
    //时间戳
    public long timeStamp;

}
