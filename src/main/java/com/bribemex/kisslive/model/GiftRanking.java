/*
 * Pairs an integer ranking position with an image string.
 */
package com.bribemex.kisslive.model;

public class GiftRanking {
    public int ranking;
    public String img;
}
