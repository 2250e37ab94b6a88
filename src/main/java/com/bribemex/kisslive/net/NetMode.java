/*
 * Lists the server environments that BaseApi.getApiServer chooses between; the numbers passed in
 * are not stored.
 */
package com.bribemex.kisslive.net;

 public enum NetMode {
    ONLINE(0),PREVIEW(3),TEST(1),LOCAL(2);

    NetMode(int value) {}
}
