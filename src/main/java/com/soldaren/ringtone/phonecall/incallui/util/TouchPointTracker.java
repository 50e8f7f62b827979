/*
 * Holds one process-wide Point for the last recorded touch, shared through getInstance, written by
 * setPoint and read by getPoint or hasTouchPoint.
 */
package com.soldaren.ringtone.phonecall.incallui.util;

import android.graphics.Point;

/**
 * Tracks the last screen touch point in a singleton.
 */
public class TouchPointTracker {
    private static TouchPointTracker INSTANCE = new TouchPointTracker();

    public static final String TOUCH_POINT_KEY = "touchPoint";

    private Point point;

    private TouchPointTracker() {
        point = new Point();
    }

    public static TouchPointTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the live Point itself, so later setPoint calls show through it.
     */
    public Point getPoint() {
        return point;
    }

    public void setPoint(int x, int y) {
        point.set(x, y);
    }

    /**
     * Treats (0, 0) as no touch: (0, 5) counts, (0, 0) does not.
     */
    public boolean hasTouchPoint() {
        return point.x != 0 || point.y != 0;
    }
}
