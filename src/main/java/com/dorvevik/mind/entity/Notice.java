/*
 * Keeps a count and a dot flag for each of nine notice categories, numbered 1 to 9 by the TYPE_
 * constants. The type-keyed methods map a type to its fields: showDot and getNoticeCount read
 * them, setCount writes the count, clearNotice resets both, and clearDot turns off only the dot. A
 * type outside 1 to 9 is ignored and reads as false or 0. Birth and special fields are reachable
 * only through these methods, while the other categories also have plain getters and setters.
 */
package com.dorvevik.mind.entity;

public class Notice {
    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_SQUARE = 2;
    public static final int TYPE_ORDER = 3;
    public static final int TYPE_COUPONS = 4;
    public static final int TYPE_TSY = 5;
    public static final int TYPE_STORE = 6;
    public static final int TYPE_BIRTH = 7;
    public static final int TYPE_SPECIAL = 8;
    public static final int TYPE_APP = 9;
    /**
     * The app category has a count but no dot field; its dot is read from the count.
     */
    private int messageCount;
    private int messageDot;
    private int squareCount;
    private int squareDot;
    private int orderCount;
    private int orderDot;
    private int couponsCount;
    private int couponsDot;
    private int tsyCount;
    private int tsyDot;
    private int storeCount;
    private int storeDot;
    private int appCount;
    private int birthCount;
    private int birthDot;
    private int specialCount;
    private int specialDot;

    public int getMessageDot() {
        return messageDot;
    }

    /**
     * Any nonzero value makes showDot true for messages.
     */
    public void setMessageDot(int messageDot) {
        this.messageDot = messageDot;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getSquareDot() {
        return squareDot;
    }

    public void setSquareDot(int squareDot) {
        this.squareDot = squareDot;
    }

    public int getSquareCount() {
        return squareCount;
    }

    public void setSquareCount(int squareCount) {
        this.squareCount = squareCount;
    }

    public int getOrderDot() {
        return orderDot;
    }

    public void setOrderDot(int orderDot) {
        this.orderDot = orderDot;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public int getCouponsDot() {
        return couponsDot;
    }

    public void setCouponsDot(int couponsDot) {
        this.couponsDot = couponsDot;
    }

    public int getCouponsCount() {
        return couponsCount;
    }

    public void setCouponsCount(int couponsCount) {
        this.couponsCount = couponsCount;
    }

    public int getTsyDot() {
        return tsyDot;
    }

    public void setTsyDot(int tsyDot) {
        this.tsyDot = tsyDot;
    }

    public int getAppCount() {
        return appCount;
    }

    /**
     * This count also drives the app dot, since showDot reads it.
     */
    public void setAppCount(int appCount) {
        this.appCount = appCount;
    }

    public int getTsyCount() {
        return tsyCount;
    }

    public void setTsyCount(int tsyCount) {
        this.tsyCount = tsyCount;
    }

    public int getStoreDot() {
        return storeDot;
    }

    public void setStoreDot(int storeDot) {
        this.storeDot = storeDot;
    }

    public int getStoreCount() {
        return storeCount;
    }

    public void setStoreCount(int storeCount) {
        this.storeCount = storeCount;
    }

    /**
     * True when the category's dot field is nonzero. For TYPE_APP the count stands in, so 3
     * pending app notices show a dot and 0 does not.
     */
    public boolean showDot(int type) {
        int dot = 0;
        switch (type) {
            case TYPE_MESSAGE:
                dot = messageDot;
                break;
            case TYPE_SQUARE:
                dot = squareDot;
                break;
            case TYPE_ORDER:
                dot = orderDot;
                break;
            case TYPE_COUPONS:
                dot = couponsDot;
                break;
            case TYPE_TSY:
                dot = tsyDot;
                break;
            case TYPE_STORE:
                dot = storeDot;
                break;
            case TYPE_BIRTH:
                dot = birthDot;
                break;
            case TYPE_SPECIAL:
                dot = specialDot;
                break;
            case TYPE_APP:
                dot = appCount;
                break;
        }
        return dot != 0;
    }

    /**
     * Returns 0 for an unknown type.
     */
    public int getNoticeCount(int type) {
        int count = 0;
        switch (type) {
            case TYPE_MESSAGE:
                count = messageCount;
                break;
            case TYPE_SQUARE:
                count = squareCount;
                break;
            case TYPE_ORDER:
                count = orderCount;
                break;
            case TYPE_COUPONS:
                count = couponsCount;
                break;
            case TYPE_TSY:
                count = tsyCount;
                break;
            case TYPE_STORE:
                count = storeCount;
                break;
            case TYPE_BIRTH:
                count = birthCount;
                break;
            case TYPE_SPECIAL:
                count = specialCount;
                break;
            case TYPE_APP:
                count = appCount;
                break;
        }
        return count;
    }

    /**
     * Resets count and dot together. For TYPE_APP only the count exists.
     */
    public void clearNotice(int type) {
        switch (type) {
            case TYPE_MESSAGE:
                messageCount = 0;
                messageDot = 0;
                break;
            case TYPE_SQUARE:
                squareCount = 0;
                squareDot = 0;
                break;
            case TYPE_ORDER:
                orderCount = 0;
                orderDot = 0;
                break;
            case TYPE_COUPONS:
                couponsCount = 0;
                couponsDot = 0;
                break;
            case TYPE_TSY:
                tsyCount = 0;
                tsyDot = 0;
                break;
            case TYPE_STORE:
                storeCount = 0;
                storeDot = 0;
                break;
            case TYPE_BIRTH:
                birthCount = 0;
                birthDot = 0;
                break;
            case TYPE_SPECIAL:
                specialCount = 0;
                specialDot = 0;
                break;
            case TYPE_APP:
                appCount = 0;
                break;
        }
    }

    /**
     * Only birth and special recompute their dot here, from the low bit of the count:
     * setCount(TYPE_BIRTH, 3) gives a dot of 1, and 4 gives 0. Every other category keeps whatever
     * dot it had.
     */
    public void setCount(int type, int count) {
        switch (type) {
            case TYPE_MESSAGE:
                messageCount = count;
                break;
            case TYPE_SQUARE:
                squareCount = count;
                break;
            case TYPE_ORDER:
                orderCount = count;
                break;
            case TYPE_COUPONS:
                couponsCount = count;
                break;
            case TYPE_TSY:
                tsyCount = count;
                break;
            case TYPE_STORE:
                storeCount = count;
                break;
            case TYPE_BIRTH:
                birthCount = count;
                birthDot = birthCount & 0x1;
                break;
            case TYPE_SPECIAL:
                specialCount = count;
                specialDot = specialCount & 0x1;
                break;
            case TYPE_APP:
                appCount = count;
                break;
        }
    }

    /**
     * Only message, order, coupons and special dots are cleared here; square, store, birth and app
     * are left as they are. The birth dot can still be cleared by clearNotice or by setting an
     * even count.
     */
    public void clearDot(int type) {
        switch (type) {
            case TYPE_MESSAGE:
                messageDot = 0;
                break;
            case TYPE_ORDER:
                orderDot = 0;
                break;
            case TYPE_COUPONS:
                couponsDot = 0;
                break;
            case TYPE_SPECIAL:
                specialDot = 0;
                break;
        }
    }
}
