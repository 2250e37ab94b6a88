/*
 * Holds a list of contributing users and the total as a string.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.UserEntity;

import java.util.List;

public class RespRoomContribute {


    public List<UserEntity> costList;

    public String totalCostMoney;
}
