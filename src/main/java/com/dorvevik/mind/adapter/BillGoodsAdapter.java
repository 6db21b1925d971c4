/*
 * Binds the goods lines of one order to list rows. Each row shows name, quantity, price, attribute
 * text, image and status, plus two action labels: one for logistics and one for after-sale. The
 * owner supplies the list, the order date and the two listeners through setters. A tap on either
 * label calls the matching listener with the row position; a null listener makes the tap do
 * nothing. The order date and each line's status together decide which action labels carry text.
 */
package com.dorvevik.mind.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.GoodsAttrValueModel;
import com.dorvevik.mind.model.GoodsAttributeModel;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.net.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BillGoodsAdapter extends BaseAdapter {
    private List<GoodsModel> goods;
    private GoodsActionListener afterSaleListener;
    private GoodsActionListener logisticsListener;
    /**
     * Order time as text in yyyy-MM-dd HH:mm:ss form, used only for the seven-day check in
     * getView. A null or empty value skips that check.
     */
    private String orderDate;
    /**
     * One callback type serves both action labels and receives the row's index in the goods list.
     */
    public interface GoodsActionListener{
        void onActionClick(int position);
    }

    public void setLogisticsListener(GoodsActionListener logisticsListener) {
        this.logisticsListener = logisticsListener;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    /**
     * Does not call notifyDataSetChanged, so the list shows the new goods only after the owner
     * triggers a refresh or sets the adapter.
     */
    public void setGoods(List<GoodsModel> goods){
        this.goods = goods;
    }

    public void setAfterSaleListener(GoodsActionListener afterSaleListener) {
        this.afterSaleListener = afterSaleListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class BillGoodsViewHolder {
        ImageView image;
        TextView name;
        TextView attrs;
        TextView price;
        TextView num;
        TextView status;
        TextView logisticsButton;
        TextView afterSaleButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BillGoodsViewHolder holder;
        // Row views are looked up once per inflation and cached in the tag; every later bind
        // overwrites all their texts, visibilities and listeners.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bill_goods, null);
            holder = new BillGoodsViewHolder();
            holder.attrs = (TextView) convertView.findViewById(R.id.item_bill_goods_attrs);
            holder.image = (ImageView) convertView.findViewById(R.id.item_bill_goods_image);
            holder.name = (TextView) convertView.findViewById(R.id.item_bill_goods_name);
            holder.num = (TextView) convertView.findViewById(R.id.item_bill_goods_num);
            holder.price = (TextView) convertView.findViewById(R.id.item_bill_goods_price);
            holder.status = (TextView) convertView.findViewById(R.id.item_bill_goods_status);
            holder.logisticsButton = (TextView) convertView.findViewById(R.id.item_bill_goods_opration);
            holder.afterSaleButton = (TextView) convertView.findViewById(R.id.item_apply_sales);

            convertView.setTag(holder);
        } else {
            holder = (BillGoodsViewHolder) convertView.getTag();
        }
        GoodsModel goodsModel = goods.get(position);
        holder.name.setText(goodsModel.getName());

        // Quantity is shown with an "x" prefix, so chooseNum 3 gives "x3".
        holder.num.setText("x" + goodsModel.getChooseNum());
        // Price precedence: realPrice as given, then event price × count, then (disPrice + the
        // chosen spec's price) × count when orderPrice is 0, then price × count, then orderPrice ×
        // count. Example: no realPrice, no event, orderPrice 30, price 12.5, count 2 shows
        // "¥25.00". realPrice must parse as a double.
        if (!TextUtils.isEmpty(goodsModel.getRealPrice())) {
            holder.price.setText(String.format("¥%.2f", Double.parseDouble(goodsModel.getRealPrice())));
        } else if (goodsModel.getEvent()!=null){
            holder.price.setText(String.format("¥%.2f", goodsModel.getEvent().getPrice() * goodsModel.getChooseNum()));
        } else if (0 == goodsModel.getOrderPrice() && 0 != goodsModel.getDisPrice()) {
            double price = goodsModel.getDisPrice() + (goodsModel.getSelectSub() != null ? goodsModel.getSelectSub().getPrice() : 0);
            holder.price.setText(String.format("¥%.2f", price * goodsModel.getChooseNum()));
        } else if (0 != goodsModel.getPrice()) {
            holder.price.setText(String.format("¥%.2f", goodsModel.getPrice() * goodsModel.getChooseNum()));
        } else {
            holder.price.setText(String.format("¥%.2f", goodsModel.getOrderPrice() * goodsModel.getChooseNum()));
        }
        // When the model has its own attrs string, it replaces the text built from the attribute
        // lists. A full-width "；" is appended unless it is already there, so "Red" becomes "Red；".
        String attrs = buildAttrsText(goodsModel);
        if(!TextUtils.isEmpty(goodsModel.getAttrs())){
            attrs = goodsModel.getAttrs();
            if(!goodsModel.getAttrs().endsWith("；")){
                attrs += "；";
            }
        }
        // An empty result hides the attribute line entirely instead of leaving a blank gap.
        if (TextUtils.isEmpty(attrs)) {
            holder.attrs.setText("");
            holder.attrs.setVisibility(View.GONE);
        } else {
            holder.attrs.setText(attrs);
            holder.attrs.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(goodsModel.getImagUrl())) {
            ImageLoader.displayFit(goodsModel.getImagUrl(), holder.image);
        } else {
            holder.image.setImageResource(R.drawable.ic_default_bg);
        }
        // Without a status name, the status line is hidden and both action labels are emptied. The
        // labels disappear only through empty text; their visibility is not changed.
        if (TextUtils.isEmpty(goodsModel.getOrderStatusName())) {
            holder.status.setVisibility(View.GONE);
            holder.logisticsButton.setText("");
            holder.afterSaleButton.setText("");
        } else {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(goodsModel.getOrderStatusName());
            // Status 3 gets only the logistics label, and only when an express URL exists. Status
            // 4 gets both labels. Every other status gets neither.
            if(goodsModel.getOrderStatus() == 3 && !TextUtils.isEmpty(goodsModel.getExpressUrl())){
                holder.logisticsButton.setText("查看物流");
                holder.afterSaleButton.setText("");
            } else if(goodsModel.getOrderStatus() ==4){
                holder.logisticsButton.setText("查看物流");
                holder.afterSaleButton.setText("申请售后");
            }else{
                holder.logisticsButton.setText("");
                holder.afterSaleButton.setText("");
            }
        }
        /**
         * 超过七天不显示查看物流
         */
        if(!TextUtils.isEmpty(orderDate)) {
            try {
                // Whole days come from integer division of the millisecond difference by
                // 86,400,000. Only a value above 7 clears the logistics label: 7 days 23 hours
                // gives 7 and keeps it, 8 days gives 8 and clears it. The after-sale label is left
                // as set above.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(orderDate);
                if ((System.currentTimeMillis() - date.getTime()) / (24 * 3600 * 1000l) > 7) {
                    holder.logisticsButton.setText("");
                }
            } catch (ParseException e) {
                // A date that fails to parse leaves both labels as set above; only the stack trace
                // is printed.
                e.printStackTrace();
            }
        }
        // Listeners are attached on every bind, replacing those from the row's previous position.
        // They capture the final position parameter, so each tap reports the line this row
        // currently shows.
        holder.logisticsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(logisticsListener != null){
                    logisticsListener.onActionClick(position);
                }
            }
        });
        holder.afterSaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(afterSaleListener !=null){
                    afterSaleListener.onActionClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Builds attribute text with "; " after each part, for example "Red; L; ". Without a selected
     * spec, or with a null or empty attribute list, it lists every attribute name (none for a null
     * list). Otherwise it names the attribute values whose ids appear in the selected spec.
     */
    private String buildAttrsText(GoodsModel goodsModel){
        String attrs = "";
        if (goodsModel.getSelectSub() == null || goodsModel.getListGoodsAttr() == null || goodsModel.getListGoodsAttr().size() == 0) {
            if(goodsModel.getListGoodsAttr() != null){
                for (GoodsAttributeModel attributeModel : goodsModel.getListGoodsAttr()) {
                    attrs += attributeModel.getName() + "; ";
                }
            }
        } else {
            // The spec's comma-separated value ids are matched against the values of every
            // attribute. Entries that are empty or not all digits are skipped.
            String attrIds = goodsModel.getSelectSub().getAttrValusIds();
            if (!TextUtils.isEmpty(attrIds)) {
                String[] ids = attrIds.split(",");
                for (String idStr : ids) {
                    if (!TextUtils.isEmpty(idStr)&&TextUtils.isDigitsOnly(idStr)) {
                        int id = Integer.parseInt(idStr);
                        for (GoodsAttributeModel attributeModel : goodsModel.getListGoodsAttr()) {
                            if (attributeModel.getListGv() != null) {
                                for (GoodsAttrValueModel goodsAttrValueModel : attributeModel.getListGv()) {
                                    // The break stops scanning the current attribute's values
                                    // after the first match, but the search continues through the
                                    // remaining attributes. For ids "3,7" with Color {3: Red} and
                                    // Size {7: L}, the text is "Red; L; ".
                                    if (goodsAttrValueModel.getId() == id) {
                                        attrs += goodsAttrValueModel.getName() + "; ";
                                        break;
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
        return attrs;
    }
}
