/*
 * Mutable record of one slide animation: timing, positions, tuning direction, cents and tick
 * steps.
 */
package com.gartetec.tuner.widget;

class SlideAnimation {
    int delay;
    int duration;
    float start;
    float end;
    float current;
    tuner.TuningDirection direction;
    float cents;
    float range;
    float minCents;
    int majorTickStep;
    int minorTickStep;
}
