/*
 * Pairs a user entity with that user's dress entity.
 */
package com.bribemex.kisslive.model;

public class ParkingLotEntity {

    public UserEntity userData;     //用户数据
    public DressEntity dressData;   //用户装扮
}
