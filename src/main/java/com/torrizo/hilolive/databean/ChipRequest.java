/*
 * A mutable bean that pairs an int area with a long chip value.
 */
package com.torrizo.hilolive.databean;

public class ChipRequest {
    private int chipArea;
    private long chipValue;

    public ChipRequest(int chipArea, long chipValue) {
        this.chipArea = chipArea;
        this.chipValue = chipValue;
    }

    public int getChipArea() {
        return chipArea;
    }

    public void setChipArea(int chipArea) {
        this.chipArea = chipArea;
    }

    public long getChipValue() {
        return chipValue;
    }

    /**
     * Takes an int, which is widened to long; only the constructor can store a value outside the
     * int range.
     */
    public void setChipValue(int value) {
        this.chipValue = value;
    }
}
