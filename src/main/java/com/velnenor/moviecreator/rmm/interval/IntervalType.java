/*
 * Tags written before each stored interval so TrimInterval can pick its creator.
 */
package com.velnenor.moviecreator.rmm.interval;

public enum IntervalType {
    Interval, TrimInterval, SpeedChangeInterval, SmoothSpeedChangeInterval,
}
