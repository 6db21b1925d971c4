package com.dorvevik.mind.entity;

import java.io.Serializable;

/**
 * Out-parameter of date computations: set when a date had to be moved because it does not exist
 * in the target year (February 29, or a lunar 30th in a 29-day month).
 */
public class ChangeFlag implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean changed;

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
