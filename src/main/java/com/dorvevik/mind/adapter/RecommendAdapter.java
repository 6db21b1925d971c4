/*
 * Binds a JSON array of recommendation items to list rows, each showing a background image, an
 * avatar, a name, an intro and a content text. An item's optional Master object supplies the
 * avatar URL, name and intro, while Img and Content sit on the item itself. setData stores the
 * array, or an empty one, and redraws. getView reuses a holder from the view tag and inflates a
 * fresh row when the recycled view carries none.
 */
package com.dorvevik.mind.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAdapter extends BaseAdapter {

    private Context context;
    private JSONArray data;

    public RecommendAdapter(Context context) {
        this.context = context;
    }

    public void setData(JSONArray data) {
        // A null argument becomes an empty array, so getCount can read its length and return 0.
        if (data != null) {
            this.data = data;
        } else {
            this.data = new JSONArray();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject yields null for an index whose entry is not a JSON object or is out of
        // range.
        return data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view without a holder tag is discarded, and a new row is inflated.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommand_layout, null);
            // The typeface helper runs only on newly inflated rows, so recycled rows keep what it
            // applied.
            AppUtils.applyTypeface(parent.getContext(), (ViewGroup) view);
            holder.bgImage = (ImageView) view.findViewById(R.id.recommand_bg_imageview);
            holder.avatarImage = (ImageView) view.findViewById(R.id.recommand_avatar_imageview);
            holder.titleText = (TextView) view.findViewById(R.id.recommand_title);
            holder.subtitleText = (TextView) view.findViewById(R.id.recommand_subtitle);
            holder.contentText = (TextView) view.findViewById(R.id.tv_recommend_item_content);
            view.setTag(holder);
            convertView = view;
        }
        // Missing keys are read with the opt methods, and the fields they feed are reset, so a
        // recycled row never keeps another item's values.
        try {
            // getJSONObject throws when the entry is not an object; the catch below prints the
            // stack trace, and the row is returned without being rebound.
            JSONObject item = data.getJSONObject(position);

            if (item.optJSONObject("Master") != null) {
                JSONObject modelBean = item.optJSONObject("Master");
                // With no Avatar key the path is null, and Picasso then makes no request and shows
                // only the placeholder.
                ImageLoader.getPicasso().load(modelBean.optString("Avatar", null))
                        .placeholder(R.drawable.ic_default_bg)
                        .error(R.drawable.ic_default_bg).into(holder.avatarImage);
                holder.titleText.setText(modelBean.optString("Name"));
                holder.subtitleText.setText(modelBean.optString("Intro"));
            } else {
                ImageLoader.getPicasso().load((String) null)
                        .placeholder(R.drawable.ic_default_bg).into(holder.avatarImage);
                holder.titleText.setText("");
                holder.subtitleText.setText("");
            }
            if (item.has("Img")) {
                ImageLoader.display(context, holder.bgImage, item.optString("Img"));
            } else {
                // Cancels any pending Picasso load into the background view, so it cannot replace
                // the default image set next.
                ImageLoader.getPicasso().cancelRequest(holder.bgImage);
                holder.bgImage.setImageResource(R.drawable.ic_default_bg);
            }
            if (item.has("Content")) {
                holder.contentText.setText(item.getString("Content"));
            } else {
                holder.contentText.setText("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * 内部类
     */
    class ViewHolder {
        private ImageView bgImage;
        private ImageView avatarImage;
        private TextView titleText;
        private TextView subtitleText;
        private TextView contentText;
    }
}
