/*
 * Holds a versioned list of long values and a maximum index.
 */
package com.bribemex.kisslive.model;

import java.util.ArrayList;

public class BeckoningEntity {
    public String version;
    public int maxIndex;
    public ArrayList<Long> value;
}
