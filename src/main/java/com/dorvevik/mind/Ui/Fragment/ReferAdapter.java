/*
 * Binds a JSONArray to grid cells, each showing an image and a title taken from the element's
 * nested "attributes" object. A null array is treated as empty, and cells are recycled through a
 * tag-held HolderView.
 */
package com.dorvevik.mind.Ui.Fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.network.PicassoCache;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferAdapter extends BaseAdapter {
    private JSONArray array;
    private Context context;

    public ReferAdapter(Context context, JSONArray array) {
        this.context = context;
        if (array != null)
            this.array = array;
        else this.array = new JSONArray();
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public Object getItem(int i) {
        return array.optJSONObject(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HolderView h = null;
        // A cell is inflated when there is no recycled view or it has no holder tag; otherwise its
        // stored views are reused.
        if (view == null || view.getTag() == null) {
            h = new HolderView();
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.refer_grid_grid_item, null);
            h.iv = (ImageView) view.findViewById(R.id.iv_refer_grid_item);
            h.tv = (TextView) view.findViewById(R.id.tv_refer_grid_item);
            view.setTag(h);
        } else h = (HolderView) view.getTag();

        JSONObject o = array.optJSONObject(i);

        // Both the image source and the title come from the nested "attributes" object, not from
        // the element itself.
        JSONObject o2 = o.optJSONObject("attributes");

        // Unlike the subject list, the image load starts at once rather than being posted to the
        // view.
        PicassoCache.displayViewsizePic(context, h.iv, o2.optString("src"));

        String title = o2.optString("title");

        h.tv.setText(title);

        return view;
    }

    class HolderView {
        private ImageView iv;
        private TextView tv;

    }
}
