package com.dorvevik.mind.model;

import java.io.Serializable;

/**
 * The content of a pushed dialog: title, HTML message, button texts, and the action with its url
 * that the confirm button runs.
 */
public class DialogInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String message;
    private String confirmText;
    private String cancelText;
    private String action;
    private String url;

    public DialogInfo() {
    }

    public DialogInfo(String title, String message, String confirmText, String cancelText, String action, String url) {
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.action = action;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public String getCancelText() {
        return cancelText;
    }

    public String getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }
}
