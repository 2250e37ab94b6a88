/*
 * Holds a public jsFun string that stays null until a caller assigns it after construction.
 */
package com.bribemex.kisslive.eventbus;

public class EvenSetLanguage {
    public String jsFun;
    public EvenSetLanguage() {

    }
}
