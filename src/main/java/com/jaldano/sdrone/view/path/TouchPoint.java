/*
 * Holds one touch position as two final float coordinates, set once by the constructor.
 */
package com.jaldano.sdrone.view.path;

import android.graphics.Point;

public class TouchPoint extends Point {

    public final float x;
    public final float y;

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
