/*
 * Maps order states to the numeric codes 1 to 5 and to display labels. getOrderByValue looks up a
 * code, and toString returns the label.
 */
package com.dorvevik.mind.model;

public enum OrderStatus {
  DAI_FU_KUAN("待付款") {
    @Override
    public int getValue() {
      return 1;
    }
  },
  DAI_FA_HUO("待发货") {
    @Override
    public int getValue() {
      return 2;
    }
  },
  DAI_SHOU_HUO("待收货") {
    @Override
    public int getValue() {
      return 3;
    }
  },
  YI_WAN_CHENG("已完成") {
    @Override
    public int getValue() {
      return 4;
    }
  },
  SELL_OVER_SERVICE("售后中") {
    @Override
    public int getValue() {
      return 5;
    }
  },;

  private String stringValue;

  OrderStatus(String stringValue) {
    this.stringValue = stringValue;
  }

  public int getValue() {
    return -1;
  }

  @Override
  public String toString() {
    return stringValue;
  }

  /**
   * Runs a linear search over values(). An unmatched code such as 0 or 6 falls back to DAI_FA_HUO
   * (code 2), so the result is never null.
   */
  public static OrderStatus getOrderByValue(int v) {
    for (OrderStatus os : OrderStatus.values()) {
      if (os.getValue() == v) {
        return os;
      }
    }
    return OrderStatus.DAI_FA_HUO;
  }
}
