/*
 * Holds a list of ParkingLotEntity cars and has no other logic.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.ParkingLotEntity;

import java.util.List;

public class RespParkingLot {
    public List<ParkingLotEntity> carList;
}
