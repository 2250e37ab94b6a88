/*
 * Holds one sign-in reward: its image string and its count string.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;

public class SignInEntity implements Serializable {

    public String rewardImg;
    public String rewardNum;

}
