package com.dorvevik.mind.dao;

/**
 * Which records of the reminder book a DaoManager query returns.
 */
public class QueryType {

    /** Every record that is not in the recycle bin. */
    public static final int OPER_ALL = 0;
    /** Birthdays only. */
    public static final int OPER_BIRTHDAY = 1;
    /** Anniversaries only. */
    public static final int OPER_ANNIVERSARY = 2;
    /** Records in the recycle bin. */
    public static final int OPER_DELETED = 3;
}
