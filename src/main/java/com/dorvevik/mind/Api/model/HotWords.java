/*
 * Result of Api.getHotwords: a list of hot entries and a single input entry, each holding only a
 * Name string.
 */
package com.dorvevik.mind.Api.model;

import java.util.List;

public class HotWords {

    private List<HotBean> hot;
    private InputBean input;

    public List<HotBean> getHot() {
        return hot;
    }

    public void setHot(List<HotBean> hot) {
        this.hot = hot;
    }

    public InputBean getInput() {
        return input;
    }

    public void setInput(InputBean input) {
        this.input = input;
    }

    /**
     * One hot word; the hot list stays null if it was never set.
     */
    public static class HotBean {

        private String Name;

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }
    }

    /**
     * Same shape as HotBean, but held singly rather than in a list.
     */
    public static class InputBean {

        private String Name;

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }
    }
}
