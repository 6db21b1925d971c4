package com.dorvevik.mind.api;

/**
 * Where a contact on the import screens comes from ({@code Person.getKind()}).
 */
public final class ContactKind {

    /** Read from the phone's address book. */
    public static final int ADDRESS_BOOK = 0;
    /** Already among the user's birthday records. */
    public static final int EXISTING = 1;
    /** Shown but not importable (no birthday, no number). */
    public static final int UNSELECTABLE = 2;

    private ContactKind() {
    }
}
