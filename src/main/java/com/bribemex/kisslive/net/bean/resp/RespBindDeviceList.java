/*
 * Holds two tip message strings and an ArrayList of BindingDeviceEntity items.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.net.bean.entity.BindingDeviceEntity;

import java.util.ArrayList;

public class RespBindDeviceList
  {
    public String tipMsg1;
    public String tipMsg2;
    public ArrayList<BindingDeviceEntity> deviceList;

}
