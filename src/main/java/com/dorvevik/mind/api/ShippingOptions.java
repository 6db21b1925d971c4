package com.dorvevik.mind.api;

import com.dorvevik.mind.entity.DeliveryGroup;

import java.io.Serializable;

/**
 * The delivery groups offered for an item: express, same-city and pickup.
 */
public class ShippingOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    private DeliveryGroup firstGroup;
    private DeliveryGroup secondGroup;
    private DeliveryGroup thirdGroup;

    public DeliveryGroup getFirstGroup() {
        return firstGroup;
    }

    public DeliveryGroup getSecondGroup() {
        return secondGroup;
    }

    public DeliveryGroup getThirdGroup() {
        return thirdGroup;
    }
}
