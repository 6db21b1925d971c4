/*
 * Shows a JSONArray of goods as designer_goods_item rows, each with a cover image, title and
 * subtitle read from the keys Cover, Title and Sub_title. setData stores the array, using an empty
 * one in place of null, then triggers a refresh.
 */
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
import org.json.JSONException;
import org.json.JSONObject;

public class DesignerGoodsAdapter extends BaseAdapter{

    private JSONArray jsonArray;
    private Context context;

    public DesignerGoodsAdapter(Context context){
        this.context=context;
    }

    public void setData(JSONArray jsonArray){
        if(jsonArray!=null){
            this.jsonArray=jsonArray;
        }else{
            // Replacing null with an empty array lets getCount, which reads the length directly,
            // return zero for this case.
            this.jsonArray=new JSONArray();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a new row and ignores the passed view, so no state carries over
        // between items.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.designer_goods_item, null);
        try {
            // getString throws when a key is missing, and the catch then leaves the remaining
            // fields at their layout defaults. For example, a missing Title keeps the loaded cover
            // but sets no title or subtitle text.
            JSONObject j = jsonArray.getJSONObject(i);
            ImageView iv = (ImageView) v.findViewById(R.id.designer_goods_item_imageview);
            String imgUrl=j.getString("Cover");
            PicassoCache.displayViewsizePic(context,iv,imgUrl);

            TextView tv=(TextView)v.findViewById(R.id.designer_goods_item_title);
            tv.setTypeface(Tools.getTextFont(viewGroup.getContext()));
            tv.setText(j.getString("Title"));

            TextView tvContent=(TextView)v.findViewById(R.id.designer_goods_item_content);
            tvContent.setTypeface(Tools.getTextFont(viewGroup.getContext()));
            tvContent.setText(j.getString("Sub_title"));


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }
}
