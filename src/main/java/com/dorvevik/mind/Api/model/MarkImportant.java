package com.dorvevik.mind.Api.model;

/**
 * Result of marking a notice important or not: the list object carries the refreshed token.
 */
public class MarkImportant {

    private ListBean list;

    public ListBean getList() {
        return list;
    }

    public void setList(ListBean list) {
        this.list = list;
    }

    public static class ListBean {

        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
