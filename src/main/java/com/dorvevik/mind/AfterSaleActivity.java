/*
 * Shows the after-sale screen: it sets the title and layout and puts an OrderListFragment built
 * with 11 into the container. On a recreated activity the fragment manager restores the earlier
 * fragment, so adding another one would stack two.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorvevik.mind.fragement.OrderListFragment;

public class AfterSaleActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("售后");
        setContentView(R.layout.activity_aftersale);
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The fragment is added only on the first onCreate call.
            ft.add(R.id.container, OrderListFragment.newInstance(11));
            ft.commit();
        }
    }

}
