/*
 * Declares no fields, so an instance carries no data beyond its type.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespRoomVerifyJoin {
}
