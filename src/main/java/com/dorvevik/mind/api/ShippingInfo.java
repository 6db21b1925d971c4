package com.dorvevik.mind.api;

import com.dorvevik.mind.entity.DeliveryGroup;
import com.dorvevik.mind.entity.DeliveryTab;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * How one goods item of an order can be delivered: the chosen group, the options and tabs.
 */
public class ShippingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private DeliveryGroup deliveryGroup;
    private ShippingOptions options;
    private ArrayList<DeliveryTab> tabs;

    public DeliveryGroup getDeliveryGroup() {
        return deliveryGroup;
    }

    public ShippingOptions getOptions() {
        return options;
    }

    public ArrayList<DeliveryTab> getTabs() {
        return tabs;
    }
}
