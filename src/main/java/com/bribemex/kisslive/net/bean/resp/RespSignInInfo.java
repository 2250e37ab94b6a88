/*
 * Holds sign-in state: entries, a type, a new flag, titles and an int index, and it is
 * serializable when its list contents are.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.SignInEntity;

import java.io.Serializable;
import java.util.List;

public class RespSignInInfo implements Serializable {

    public List<SignInEntity> signList;

    public String signType;

    public String isNew; //0:今日签到s， 1:新签到
    public String title;
    public String secondTitle;
    public int signIndex;
}
