/*
 * Screen that sends a one-item sample cart to ShopRemarkActivity and shows the total price it
 * hands back. On a click, an address parsed from the bundled test.json asset is attached to a
 * sample item. The list goes out as the "items" extra under request code 1001, and
 * onActivityResult takes back the returned list and "totalPrice".
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvevik.mind.api.model.RequestBuilder;
import com.dorvevik.mind.entity.AddressEntity;
import com.dorvevik.mind.entity.CartItem3;
import com.dorvevik.mind.utils.AssetReader;

import java.util.ArrayList;

import org.json.JSONException;

public class TestActivity extends BaseActivity {

    @BindView(R.id.button2)
    Button button2;
    @BindView(R.id.show)
    TextView show;
   /**
    * Shared across clicks and replaced by the returned list, so a later click sends whatever came
    * back.
    */
   ArrayList items =new ArrayList();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.button2)
    void onClick() {

        try {
            AddressEntity addressEntity=new RequestBuilder().parse(AssetReader.readAsset(this, "test.json")).getAddress();
            CartItem3 cartItem3=new CartItem3();
            cartItem3.setName("测试商品");
            cartItem3.setImageUrl("http://h.hiphotos.baidu.com/zhidao/pic/item/6d81800a19d8bc3ed69473cb848ba61ea8d34516.jpg");
            cartItem3.setCount(2);
            cartItem3.setAddress(addressEntity);
            // The sample is added only to an empty list, so repeated clicks do not stack copies.
            if (items.size()==0)
                items.add(cartItem3);
            Intent intent = new Intent();
            intent.putExtra("items", items);
            intent.setClass(this, ShopRemarkActivity.class);
            startActivityForResult(intent, 1001);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK answer to request 1001 is read; a missing totalPrice shows 0.0.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            items = (ArrayList<CartItem3>) data.getSerializableExtra("items");
            double price =data.getDoubleExtra("totalPrice",0.0);
            show.setText(price+"");
        }
    }
}
