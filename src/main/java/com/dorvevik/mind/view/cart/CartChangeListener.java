package com.dorvevik.mind.view.cart;

import com.dorvevik.mind.entity.CartItem3;

/** Told when the user changes something of a cart unit, so the page can re-add its prices. */
public interface CartChangeListener {
    void onCartChanged(CartItem3 item);
}
