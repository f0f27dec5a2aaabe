package com.welveza.discussioncircle;

/**
 * Times of the discussion circle's first start and first showing in this run of the app (0: not
 * yet), reported with the circle's page statistics.
 */
public class CircleHandlerActions {
    public static long CIRCLE_START_TIMESTAMP = 0;
    public static long CIRCLE_SHOW_TIMESTAMP = 0;
}
