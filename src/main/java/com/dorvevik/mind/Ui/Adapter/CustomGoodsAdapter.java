/*
 * Binds a list of CustomGoodModel items to custom_goods_item rows. Each row shows an image and two
 * text lines. setData swaps in the list and triggers a refresh. getView reuses rows through a
 * HolderView kept in the view tag, so the three child views are looked up only when a row is first
 * inflated.
 */
package com.dorvevik.mind.Ui.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.CustomGoodModel;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.util.Tools;

import java.util.List;

public class CustomGoodsAdapter extends BaseAdapter {
    private Context context;
    private List<CustomGoodModel> data;

    public CustomGoodsAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CustomGoodModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // A null list, as before the first setData call, reports zero rows, so getView is never
        // asked for an item.
        return data==null?0:data.size();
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
        HolderView holderView;
        // A recycled view without a tag is treated like a fresh one, because the cast in the else
        // branch needs a HolderView in the tag.
        if(view==null||view.getTag()==null){
            holderView=new HolderView();
            view=LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_goods_item, null);
            Tools.changeFont(viewGroup.getContext(), (ViewGroup) view);
            holderView.iv=(ImageView)view.findViewById(R.id.custom_goods_item_imageview);
            holderView.tvTitle1=(TextView)view.findViewById(R.id.custom_goods_item_title);
            holderView.tvTitle2=(TextView)view.findViewById(R.id.custom_goods_item_content);
            view.setTag(holderView);
        }else{
            holderView=(HolderView)view.getTag();
        }
        CustomGoodModel goodModel=data.get(i);
        if(!TextUtils.isEmpty(goodModel.getSrc())) {
            PicassoCache.displayViewsizePic(context, holderView.iv, goodModel.getSrc());
        }else{
            holderView.iv.setImageResource(R.drawable.ic_default_bg);
        }
        holderView.tvTitle1.setText(goodModel.getTitle());
        holderView.tvTitle2.setText(goodModel.getEnglisth_name());
        return view;
    }

    class HolderView{
        private TextView tvTitle1;
        private TextView tvTitle2;
        private ImageView iv;
     }
}
