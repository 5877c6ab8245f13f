/*
 * A mutable bean for one chip choice: a number, display text, an int resource value and a
 * selection flag. Each field has a getter and a setter, and no value is checked.
 */
package com.torrizo.hilolive.databean;

public class ChipItem {
    private int chipNum;
    private boolean selected;
    private String chipText;
    private int chipRes;

    /**
     * The argument order differs from the field order: selected comes last, so callers pass the
     * number, text and res before the flag.
     */
    public ChipItem(int chipNum, String chipText, int chipRes, boolean selected) {
        this.chipNum = chipNum;
        this.selected = selected;
        this.chipText = chipText;
        this.chipRes = chipRes;
    }

    public int getChipNum() {
        return chipNum;
    }

    public void setChipNum(int chipNum) {
        this.chipNum = chipNum;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getChipText() {
        return chipText;
    }

    public void setChipText(String chipText) {
        this.chipText = chipText;
    }

    public int getChipRes() {
        return chipRes;
    }

    public void setChipRes(int chipRes) {
        this.chipRes = chipRes;
    }
}
