package com.dorvevik.mind.entity;

import java.io.Serializable;

public class PromptItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String host;
    private String message;
    private String name;
    private String promptText;
    private boolean blocking;
    private boolean enabled;

    public PromptItem() {
    }

    public String getHost() {
        return host;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getPromptText() {
        return promptText;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
