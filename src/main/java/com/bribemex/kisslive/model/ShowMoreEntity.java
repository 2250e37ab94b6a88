/*
 * Wraps a flag string with a visibility switch that starts true.
 */
package com.bribemex.kisslive.model;

public class ShowMoreEntity {

    public boolean isVisible = true;
    public String flag;

    public ShowMoreEntity(String flag) {
        this.flag = flag;
    }
}
