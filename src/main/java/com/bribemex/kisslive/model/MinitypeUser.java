/*
 * Holds only a user id and a head image string.
 */
package com.bribemex.kisslive.model;

public class MinitypeUser {
    public String userId;
    public String headImg;
}
