package com.pribevan.idongyang.result.model;

/**
 * A channel of mine: a news channel, plus select, which marks the one shown.
 */
public class MyCatagoryList extends Catagorylist {

    /**
     * Starts false; the class itself does not keep only one selected.
     */
    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
