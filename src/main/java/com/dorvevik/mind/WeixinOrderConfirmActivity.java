package com.dorvevik.mind;

/**
 * The order made on the WeChat gift form (orderId, cityId, amount, fromOrder): shown and handled
 * as every order is, by OrderConfirmActivity, which reads those extras.
 */
public class WeixinOrderConfirmActivity extends OrderConfirmActivity {
}
