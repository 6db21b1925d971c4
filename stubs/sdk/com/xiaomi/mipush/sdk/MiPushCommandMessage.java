// Stand-in for the Xiaomi push SDK (MiPushCommandMessage): the result of a command ("register", ...).
package com.xiaomi.mipush.sdk;

import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage {
    private String command;
    private List<String> commandArguments = new ArrayList<String>();
    private long resultCode;

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    /** 0 = success. */
    public long getResultCode() {
        return resultCode;
    }
}
