/*
 * Immutable value of four floats. The constructor takes angle, length, delay, width, which differs
 * from the field order, so positional callers must follow the constructor.
 */
package com.galvotia.player.ui.common;

final class Streak {
    private final float angle;
    private final float delay;
    private final float length;
    private final float width;

    public Streak(float angle, float length, float delay, float width) {
        this.angle = angle;
        this.length = length;
        this.delay = delay;
        this.width = width;
    }

    public final float getAngle() {
        return this.angle;
    }

    public final float getLength() {
        return this.length;
    }

    public final float getDelay() {
        return this.delay;
    }

    public final float getWidth() {
        return this.width;
    }
}
