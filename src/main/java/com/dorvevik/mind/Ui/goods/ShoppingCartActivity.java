/*
 * Hosts a ShoppingCartFragment in a frame layout, passing show_back=true in its arguments. On
 * back, it unregisters the fragment's observer before finishing.
 */
package com.dorvevik.mind.Ui.goods;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.Fragment.ShoppingCartFragment;

public class ShoppingCartActivity extends BaseFragmentActivity {
    private FrameLayout fraLayout;
    private ShoppingCartFragment cartFra;

    // 初始化控件
    private void initViews() {
        fraLayout = (FrameLayout) find(R.id.shopping_cart_fragment_layout);

        // 把fragment放进帧布局
        cartFra = (ShoppingCartFragment) getSupportFragmentManager()
                .findFragmentById(R.id.shopping_cart_fragment_layout);
        // If the container already holds a fragment, for example one restored after recreation,
        // that instance is kept and no second one is added.
        if (cartFra != null) {
            return;
        }
        cartFra = new ShoppingCartFragment();
        Bundle args = new Bundle();
        // The fragment reads this argument, so the flag has to be set before the transaction adds
        // it.
        args.putBoolean("show_back", true);
        cartFra.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.shopping_cart_fragment_layout, cartFra)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (cartFra != null) {
            // cartFra is null here only if initViews has not assigned it.
            cartFra.unregisterObserver();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shopping_cart);
        initViews();
    }
}
