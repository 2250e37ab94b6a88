/*
 * Holds a public jsFun string that stays null until assigned after construction.
 */
package com.bribemex.kisslive.eventbus;

public class EvenUpdateWebToken {
    public String jsFun;

    public EvenUpdateWebToken() {

    }

}
