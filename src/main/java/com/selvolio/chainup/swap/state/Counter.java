/*
 * Mutable holder for an integer value and a step, both read and written through plain accessors.
 */
package com.selvolio.chainup.swap.state;

public final class Counter {

    private int step;
    private int value;

    public final int getStep() {
        return step;
    }

    public final int getValue() {
        return value;
    }

    public final void setEnabled(boolean enabled) {
    }

    public final void setStep(int step) {
        this.step = step;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    {
        // Instance initializer runs before any constructor body, so every Counter starts with step
        // 1.
        step = 1;
    }

}
