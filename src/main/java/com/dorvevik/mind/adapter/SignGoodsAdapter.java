/*
 * Lists goods that can be exchanged for points and runs the exchange flow from a button. Tapping
 * exchange checks login and opens a full-screen confirmation popup; confirming posts an order
 * request. A success response lowers the shown point balance and the stored user score by the
 * goods' cost, then opens a second popup whose confirm button starts the charge center screen.
 * Along this path the context is cast to GoodsCityActivity and to BaseFragmentActivity, so it has
 * to be an activity that is both.
 */
package com.dorvevik.mind.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.mind.R;
import com.dorvevik.mind.UrlHelper;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.Ui.Sign.GoodsCityActivity;
import com.dorvevik.mind.Ui.goods.ChargeCenterActivity;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.model.ShoppingCityModel;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.widget.SquareImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignGoodsAdapter extends BaseAdapter {
    /**
     * Must be non-null with a non-null list, since getCount and getView read model.getList()
     * directly.
     */
    private ShoppingCityModel model;
    private Context context;
    /**
     * Set only in the constructor; nothing changes it afterwards.
     */
    private boolean exchangeEnabled = false;

    /**
     * @param exchangeEnabled shows the exchange button if true
     */
    public SignGoodsAdapter(Context context, ShoppingCityModel model, boolean exchangeEnabled) {
        this.model = model;
        this.context = context;
        this.exchangeEnabled = exchangeEnabled;
    }

    @Override
    public int getCount() {
        return model.getList().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class GoodsViewHolder {
        SquareImageView image;
        TextView title;
        TextView price;
        TextView exchangeButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GoodsViewHolder holder;
        if (convertView == null) {
            holder = new GoodsViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sign_goods_item, null);
            holder.image = (SquareImageView) convertView.findViewById(R.id.goods_image);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.exchangeButton = (TextView) convertView.findViewById(R.id.exchange);
            convertView.setTag(holder);
        } else {
            holder = (GoodsViewHolder) convertView.getTag();
        }

        final ShoppingCityModel.ListBean bean = model.getList().get(position);

        ImageLoader.displayFit(bean.getImg(), holder.image);
        // Only the enabled case sets visibility; when disabled, the button keeps the visibility
        // the layout gives it.
        if (exchangeEnabled) {
            holder.exchangeButton.setVisibility(View.VISIBLE);
            holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Users who are not logged in get the login dialog instead of the
                    // confirmation.
                    if(((GoodsCityActivity) context).isLogin()) {
                        showExchangeDialog(bean,v);
                    }else{
                        LoginHelper.getInstance().showLoginDialog(context);
                    }
                }
            });
        }
        holder.title.setText(bean.getName());
        // The point cost is shown as a plain number, so 120 becomes "120".
        holder.price.setText(bean.getPoint() + "");

        return convertView;
    }
    private void showExchangeDialog(final ShoppingCityModel.ListBean goods, View view){
        View contentView= LayoutInflater.from(context).inflate(R.layout.pop_sign_goods, null);
        TextView tvName = (TextView) contentView.findViewById(R.id.goods_name);
        TextView title=(TextView) contentView.findViewById(R.id.text_title);
        title.setText("确认兑换");
        tvName.setText("您兑换的是"+goods.getName()+",确认兑换吗？");
        final TextView cancelView = (TextView) contentView.findViewById(R.id.cancel);
        final TextView goShoppingView = (TextView) contentView.findViewById(R.id.go_shopping);
        goShoppingView.setText("立即兑换");
        // MATCH_PARENT in both directions makes the popup cover the whole screen.
        final PopupWindow popup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == cancelView) {
                    popup.dismiss();
                }
                if (v == goShoppingView) {
                    // The activity's decor view is the anchor for the later success popup, because
                    // this popup is dismissed on the next line while the response arrives later.
                    exchangeGoods(goods.getId(),goods.getName(),goods.getPoint(),((BaseFragmentActivity) context).getWindow().getDecorView());
                    popup.dismiss();
                }
            }
        };
        cancelView.setOnClickListener(clickListener);
        goShoppingView.setOnClickListener(clickListener);
        // A background drawable is set so that, together with setOutsideTouchable(true), touches
        // outside the content can dismiss the popup.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);

    }
    /**
     * Reuses the exchange popup layout for the success message. Only the message text is replaced,
     * so the title and button labels come from the layout.
     */
    private void showMessageDialog(String msg,View view){
        View contentView= LayoutInflater.from(context).inflate(R.layout.pop_sign_goods, null);
        TextView tvName = (TextView) contentView.findViewById(R.id.goods_name);
        tvName.setText(msg);
        final TextView cancelView = (TextView) contentView.findViewById(R.id.cancel);
        final TextView goShoppingView = (TextView) contentView.findViewById(R.id.go_shopping);
        final PopupWindow popup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == cancelView) {
                    popup.dismiss();
                }
                // Confirm opens the charge center screen through the activity's animated start.
                if (v == goShoppingView) {
                    ((GoodsCityActivity) context).startAnimatedActivity(new Intent(context, ChargeCenterActivity.class));
                    popup.dismiss();
                }
            }
        };
        cancelView.setOnClickListener(clickListener);
        goShoppingView.setOnClickListener(clickListener);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);

    }
    /**
     * Sends only the user token and goods id; the name and cost are used only when handling a
     * success.
     */
    private void exchangeGoods(int id,final String goods_name,final int point,final View v){
        Map<String,String> params=new HashMap<>();
        params.put("token",((BaseFragmentActivity) context).getDbUser().getToken());
        params.put("goods_id",id+"");
        // The same path string names the request and builds its URL.
        ApiClient.postWithUrl(context, "v1/point/addorder",false,context,params,UrlHelper.buildUrl("v1/point/addorder"), new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject response) {
                // Success means a status string of "200"; any other status shows the server's msg
                // field in a long toast.
                if(response.optString("status").equals("200")){
                    // The new balance comes from the point text on screen, not from the server. A
                    // shown "500" and a cost of 120 give "380", which is also stored as the user's
                    // score. The text must parse as an integer.
                    int currentPoint=Integer.parseInt(((GoodsCityActivity)context).point.getText().toString());
                    ((GoodsCityActivity)context).point.setText(""+(currentPoint-point));
                    DBUserDetails userDetails= ((GoodsCityActivity) context).getDbUser().getUserDetails();
                    userDetails.setScore(currentPoint-point);
                    ((GoodsCityActivity) context).dataManager.updateUserDetails(userDetails);
                    showMessageDialog(goods_name, v);
                }else{
                    Toast.makeText(context,response.optString("msg"),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void requestError(RequestError requestError) {
                // On a request failure, the error's text is shown in a long toast and no balance
                // changes.
                Toast.makeText(context,requestError.toString(),Toast.LENGTH_LONG).show();
            }
        });
    }



}
