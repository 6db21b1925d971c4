// Stand-in for the obfuscated name com.sobot.chat.a_2 of the Sobot customer-service SDK: the call that sets up
// the chat. The chat service is not available here, so the callback hears onFailure at once.
package com.sobot.chat;

public class a_2 {

    private a_2() {
    }

    public static void a(Callback callback) {
        if (callback != null) {
            callback.onFailure("Sobot chat is not available");
        }
    }

    /** The answer to the set-up call. */
    public interface Callback {
        void onSuccess();

        void onFailure(String reason);
    }
}
