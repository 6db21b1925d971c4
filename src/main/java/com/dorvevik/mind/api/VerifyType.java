package com.dorvevik.mind.api;

/**
 * What a verification code is asked for; the index is passed between screens as the "type"
 * extra, {@link #getValue()} is sent to the server.
 */
public enum VerifyType {
    /** Verify (bind) a phone number. */
    TYPE_VERIFY(1),
    /** Reset a forgotten password. */
    TYPE_FINDPASSWORD(2);

    private final int value;

    VerifyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
