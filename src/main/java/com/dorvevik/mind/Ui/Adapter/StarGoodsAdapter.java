package com.dorvevik.mind.Ui.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Article rows of the star-goods topic (v1/article/list items with "Cover", "Title" and
 * "Sub_title"). It shares the designer_goods_item row with DesignerGoodsAdapter.
 */
public class StarGoodsAdapter extends BaseAdapter {

    private JSONArray jsonArray = new JSONArray();
    private Context context;

    public StarGoodsAdapter(Context context) {
        this.context = context;
    }

    /**
     * StarGoods hands over its whole list after every load; a null array shows no rows.
     */
    public void setData(JSONArray jsonArray) {
        this.jsonArray = jsonArray != null ? jsonArray : new JSONArray();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int i) {
        return jsonArray.optJSONObject(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HolderView hv;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.designer_goods_item, null);
            hv = new HolderView();
            hv.cover = (ImageView) view.findViewById(R.id.designer_goods_item_imageview);
            hv.title = (TextView) view.findViewById(R.id.designer_goods_item_title);
            hv.subTitle = (TextView) view.findViewById(R.id.designer_goods_item_content);
            hv.title.setTypeface(Tools.getTextFont(viewGroup.getContext()));
            hv.subTitle.setTypeface(Tools.getTextFont(viewGroup.getContext()));
            view.setTag(hv);
        } else {
            hv = (HolderView) view.getTag();
        }

        JSONObject j = jsonArray.optJSONObject(i);
        if (j != null) {
            PicassoCache.displayViewsizePic(context, hv.cover, j.optString("Cover"));
            hv.title.setText(j.optString("Title"));
            hv.subTitle.setText(j.optString("Sub_title"));
        }
        return view;
    }

    private static class HolderView {
        ImageView cover;
        TextView title;
        TextView subTitle;
    }
}
