package com.dorvevik.mind.api;

import java.io.Serializable;

/**
 * An order just created, to be paid: what {@link ApiClient#submitOrder} answers.
 */
public class PayOrder implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String orderId;

    public String getOrderId() {
        return orderId;
    }
}
