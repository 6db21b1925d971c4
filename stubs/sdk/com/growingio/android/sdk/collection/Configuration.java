// Stand-in for GrowingIO's start configuration: keeps the settings; nothing reads them, as no data is sent.
package com.growingio.android.sdk.collection;

public class Configuration {

    private boolean useId;
    private boolean trackAllFragments;
    private String channel;

    public Configuration() {
    }

    public Configuration useID() {
        useId = true;
        return this;
    }

    public Configuration trackAllFragments() {
        trackAllFragments = true;
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}
