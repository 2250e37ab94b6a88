/*
 * Three strings linking a product id and order id to a user id.
 */
package com.bribemex.kisslive.model;

public class PayloadEntity {
    public String productId;
    public String orderId;
    public String userId;
}
