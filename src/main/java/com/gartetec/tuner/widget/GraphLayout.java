/*
 * Maps sample times to x and signed values to y for a scrolling graph, leaving room for labels and
 * padding. The window ends at now and reaches back a span set by width and scale. The vertical
 * range runs from -zeroOffset to +zeroOffset. setSize and updateFromHistory change these inputs
 * and then recompute the cached edge coordinates through layoutPoints.
 */
package com.gartetec.tuner.widget;

class GraphLayout {

    private final float labelHeight;
    private final float labelWidth;

    int width = 100;
    int height = 100;
    float leftX;
    float nowX;
    float lowerY;
    float upperY;
    long startTime;
    long now;
    private final double scale;

    final float padding;
    final float outerPadding;
    final float innerPadding;

    float zeroOffset = 50.0f;

    GraphLayout(float scale, float labelWidth, float labelHeight) {
        this.scale = scale;
        this.padding = 8 * scale; // padding (dp)
        this.innerPadding = padding;
        this.outerPadding = innerPadding;
        this.labelWidth = labelWidth;
        this.labelHeight = labelHeight;
        this.now = System.currentTimeMillis();
        layoutPoints();
    }

    private void layoutPoints() {
        // At width 300 and scale 2, the window covers 300*20/2 = 3000 ms.
        this.startTime = now - (long)(width * 20 / scale);
        this.leftX = timeToX(startTime);
        this.nowX = timeToX(now);
        this.lowerY = valueToY(-zeroOffset);
        this.upperY = valueToY(zeroOffset);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        layoutPoints();
    }

    public void updateFromHistory(DetectedNoteHistory history) {
        this.now = history.getLastSampleTime();
        this.zeroOffset = history.getRange();
        layoutPoints();
    }

    float timeToX(long time) {
        float startX = labelWidth + innerPadding + padding;
        float span = width - startX - (outerPadding + 1);
        // Linear interpolation, so startTime lands at startX and now lands at startX + span.
        return startX + (span * (time - startTime)) / (now - startTime);
    }

    float valueToY(float value) {
        float padding = labelHeight + this.padding + innerPadding;
        float innerHeight = this.height - padding;
        // -zeroOffset maps to padding + innerHeight - labelHeight/2 at the bottom, and +zeroOffset
        // maps to padding at the top.
        return padding + (1 - ((value + zeroOffset) / (2 * zeroOffset))) * (innerHeight - (labelHeight / 2));
    }
}
