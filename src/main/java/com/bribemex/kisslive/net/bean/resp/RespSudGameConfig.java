/*
 * Holds three int game settings, each 0 when unset.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespSudGameConfig {
    public int chessNum;
    public int item;
    public int mode;
}
