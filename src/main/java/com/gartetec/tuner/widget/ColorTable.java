/*
 * Precomputes 11 colours blended between two endpoints and picks one by rounding ten times a
 * fraction.
 */
package com.gartetec.tuner.widget;

import android.animation.ArgbEvaluator;

class ColorTable {

    private final int[] colors = new int[11];

    ColorTable(int from, int to) {
        ArgbEvaluator evaluator = new ArgbEvaluator();
        for (int i = 0; i <= 10; i++) {
            // Index 0 holds to and index 10 holds from, because the evaluator blends from its
            // second argument toward its third.
            this.colors[i] = (int)evaluator.evaluate(i * 1.0f / 10, to, from);
        }
    }

    int colorAt(float relative) {

        // Rounds to nearest, so 0.34 gives index 3 and 0.36 gives index 4.
        int index = (int)((10 * relative) + 0.5);

        return this.colors[index];
    }
}
