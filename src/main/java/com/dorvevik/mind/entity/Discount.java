package com.dorvevik.mind.entity;

import java.io.Serializable;

public class Discount implements Serializable {

    private static final long serialVersionUID = 1L;

    private String amount;
    private double balance;
    private String cardId;
    private String id;
    private double value;

    public Discount() {
    }

    public String getAmount() {
        return amount;
    }

    public double getBalance() {
        return balance;
    }

    public String getCardId() {
        return cardId;
    }

    public String getId() {
        return id;
    }

    public double getValue() {
        return value;
    }

}
