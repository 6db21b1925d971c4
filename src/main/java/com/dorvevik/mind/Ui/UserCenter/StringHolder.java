/*
 * Process-wide holder for one string value, reached through a lazily created shared instance;
 * setValue replaces the value that later getValue calls return.
 */
package com.dorvevik.mind.Ui.UserCenter;

public class StringHolder {
    static StringHolder instance = null;

    String value;

    /**
     * 获取单例
     */
    public static StringHolder getInstance() {
        if (instance == null) {
            instance = new StringHolder();
        }
        return instance;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }


}
