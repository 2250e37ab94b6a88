// Stand-in for FlyJingFish's highlight animation settings: the colour of the light band and the side it starts from.
package com.flyjingfish.highlightviewlib;

import android.view.View;

public class HighlightAnimHolder {
    /** The band runs from the left edge to the right. */
    public static final int FROM_LEFT = 1;
    /** The band runs from the right edge to the left. */
    public static final int FROM_RIGHT = 2;

    private final View view;
    private int highlightColor;
    private int startDirection = FROM_LEFT;

    HighlightAnimHolder(View view) {
        this.view = view;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
        view.invalidate();
    }

    public int getStartDirection() {
        return startDirection;
    }

    public void setStartDirection(int startDirection) {
        this.startDirection = startDirection;
        view.invalidate();
    }
}
