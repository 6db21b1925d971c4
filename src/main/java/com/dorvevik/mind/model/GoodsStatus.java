/*
 * Maps the numeric goods states 1 to 4 to enum constants, each overriding getValue with its number
 * and toString with a display label.
 */
package com.dorvevik.mind.model;

public enum GoodsStatus {
    NORMAL_GOODS {
        @Override
        public int getValue() {
            return 1;
        }

        @Override
        public String toString() {
            return "正常";
        }
    },
    SELL_OUT_DOOS {
        @Override
        public int getValue() {
            return 2;
        }

        @Override
        public String toString() {
            return "已售完";
        }
    },
    UNDER_CARRIAGE_DOOS {
        @Override
        public int getValue() {
            return 3;
        }

        @Override
        public String toString() {
            return "下架";
        }
    },
    DELETE_DOOS {
        @Override
        public int getValue() {
            return 4;
        }

        @Override
        public String toString() {
            return "删除";
        }
    };

    /**
     * Fallback for constants that do not override it; all four constants here do, so none of them
     * returns -1.
     */
    public int getValue() {
        return -1;
    }

    /**
     * Linear scan over values(). A number with no match, such as 0 or 5, falls back to
     * NORMAL_GOODS rather than null, so callers cannot tell an unknown value from 1.
     */
    public static GoodsStatus getGoodsByValue(int value) {
        GoodsStatus status = null;
        for (GoodsStatus goodsStatus : values()) {
            if (goodsStatus.getValue() == value) {
                status = goodsStatus;
                break;
            }
        }

        if (null == status) {
            status = GoodsStatus.NORMAL_GOODS;
        }
        return status;
    }
}
