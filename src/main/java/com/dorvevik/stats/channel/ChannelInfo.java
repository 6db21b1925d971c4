package com.dorvevik.stats.channel;

/**
 * The distribution channel the app was installed from.
 */
public class ChannelInfo {

    private final String channel;

    public ChannelInfo(String channel) {
        this.channel = channel == null ? "" : channel;
    }

    public String getChannel() {
        return channel;
    }
}
