package com.dorvevik.mind.api;

import com.dorvevik.mind.entity.PushContent;

/**
 * A push message handed to the main screen: its content.
 */
public class PushEvent {

    private final PushContent content;

    public PushEvent(PushContent content) {
        this.content = content;
    }

    public PushContent getContent() {
        return content;
    }
}
