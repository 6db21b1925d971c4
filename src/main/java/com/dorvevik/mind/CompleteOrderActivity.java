package com.dorvevik.mind;

/**
 * Completes the order of a goods unit chosen on the price calendar (goodsId, cityId, unitId,
 * unitName, amount, goodsName, r): the same order form as WeiXinOrderActivity, which reads those
 * extras, fills in the receiver and delivery, and pays.
 */
public class CompleteOrderActivity extends WeiXinOrderActivity {
}
