/*
 * Shows HomeArticleModel entries as item_home_article rows with author name, title, collect count,
 * an avatar and a background image. setData stores the list and refreshes. getView inflates and
 * styles a row only when no view is passed in, keeping its child views in a Holder tag, then fills
 * them from the model at that position.
 */
package com.dorvevik.mind.Ui.Adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.home.HomeArticleModel;
import com.dorvevik.mind.network.PicassoCache;

import java.util.List;

public class HomeArticleAdapter extends BaseAdapter {
    private Context context;
    private List<HomeArticleModel> data;
    /**
     * Shared across getView calls and reassigned on each one, so it only refers to the row
     * currently being bound.
     */
    private Holder h;

    public HomeArticleAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<HomeArticleModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_home_article, null);
            h = new Holder();
            h.likeLayout = (LinearLayout) view.findViewById(R.id.item_home_article_like_layout);
            h.avatar = (ImageView) view.findViewById(R.id.item_home_article_head);
            h.authorName = (TextView) view.findViewById(R.id.item_home_article_author_name);
            h.title = (TextView) view.findViewById(R.id.item_home_article_title);
            h.likeNum = (TextView) view.findViewById(R.id.item_home_article_like_num);
            h.by = (TextView) view.findViewById(R.id.item_home_article_by);
            h.back = (ImageView) view.findViewById(R.id.item_home_article_image);
            GradientDrawable gd = new GradientDrawable();
            // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left. Here
            // only the two left corners get a 5-pixel rounding.
            gd.setCornerRadii(new float[]{5, 5, 0, 0, 0, 0, 5, 5});
            // ARGB color: alpha 0x88 (136 of 255, about 53%) over black, giving a translucent dark
            // backing behind the like layout.
            gd.setColor(0x88000000);
            h.likeLayout.setBackgroundDrawable(gd);
            view.setTag(h);
        } else {
            h = (Holder) view.getTag();
        }
        final HomeArticleModel model = data.get(i);
        h.authorName.setText(model.getAuthor());
        if (!TextUtils.isEmpty(model.getTitle())) {
            h.title.setText(model.getTitle());
        } else {
            h.title.setText(model.getTitle());
        }
        h.likeNum.setText(model.getCollect_num());
        // The Runnables capture final locals rather than the shared field h, so a later getView
        // that reassigns h cannot redirect a pending load.
        final ImageView imageView = h.avatar;
        // An empty avatar URL shows the default header at once; otherwise the load is posted to
        // run after this call returns.
        if (TextUtils.isEmpty(model.getAvatar())) {
            h.avatar.setImageResource(R.mipmap.ic_defalut_header);
        } else {
            h.avatar.post(new Runnable() {
                @Override
                public void run() {

                    PicassoCache.displayViewsizePic(context, imageView, model.getAvatar());

                }
            });
        }
        // An empty source resets the background to the default, so a reused row doesn't keep
        // another article's image.
        if (TextUtils.isEmpty(model.getSrc())) {
            h.back.setImageResource(R.drawable.ic_default_bg);
        } else {
            final ImageView backImage = h.back;
            h.back.post(new Runnable() {
                @Override
                public void run() {
                    PicassoCache.displayViewsizePic(context, backImage, model.getSrc());

                }
            });

        }

        return view;
    }

    private class Holder {
        ImageView avatar;
        TextView authorName;
        TextView title;
        TextView likeNum;
        TextView by;
        ImageView back;
        LinearLayout likeLayout;
    }
}
