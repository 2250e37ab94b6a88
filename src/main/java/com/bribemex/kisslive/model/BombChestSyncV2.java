/*
 * Pairs a version string with a bomb chest payload string.
 */
package com.bribemex.kisslive.model;

public class BombChestSyncV2 {

    public String version;

    public String bombChest;
}
