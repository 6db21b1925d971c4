package com.dorvevik.mind.entity;

import java.util.ArrayList;
import java.io.Serializable;

public class OccasionOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private OccasionOption.Condition condition;
    private boolean confirmed;

    public OccasionOption() {
    }

    public String getName() {
        return name;
    }

    public OccasionOption.Condition getCondition() {
        return condition;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }


    /** Which records an occasion suits: its key and the relation types it is offered for. */
    public static class Condition implements Serializable {
        private static final long serialVersionUID = 1L;

        private String key;
        private ArrayList<Integer> relationTypes = new ArrayList<>();

        public String getKey() {
            return key;
        }

        /** True when the occasion is offered for a record of this relation type. */
        public boolean matches(int relationType) {
            return relationTypes.contains(relationType);
        }
    }
}
