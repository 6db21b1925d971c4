/*
 * Binds a JSONArray of subject entries to list rows, one JSON object per row, with a null array
 * treated as empty. getView reuses rows through a tag-held HolderView. It fills a cover image and
 * an author avatar through PicassoCache, and sets title, "by" author line and collect count. Each
 * field's view is hidden when the field is absent or empty.
 */
package com.dorvevik.mind.Ui.Fragment;

import android.content.Context;
import android.text.TextUtils;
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

public class HomeSubjectAdapter extends BaseAdapter {
    private JSONArray array;
    private Context context;

    /**
     * A null array is replaced by an empty one, so getCount returns 0 instead of failing.
     */
    public HomeSubjectAdapter(Context context, JSONArray array){
        this.context = context;
        if(array != null)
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
        // The row position doubles as the id, so ids are not stable if the array changes.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        HolderView h = null;
        // A row is rebuilt when there is no recycled view or the recycled view lacks a holder tag;
        // otherwise the tagged holder is reused.
        if(view==null||view.getTag()==null){
            h = new HolderView();
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_home_subject_item,null);
            Tools.changeFont(viewGroup.getContext(), (ViewGroup)view);
            h.iv = (ImageView) view.findViewById(R.id.iv_home_subject_item);
            h.tvTitle = (TextView) view.findViewById(R.id.tv_subject_item_title);
            h.authorHead = (ImageView) view.findViewById(R.id.item_home_article_author_image);
            h.authorName = (TextView) view.findViewById(R.id.item_home_article_author_name);
            h.collectionNum = (TextView) view.findViewById(R.id.item_home_article_author_num);
            h.collectionLayout = view.findViewById(R.id.item_home_article_author_collection_layout);
            view.setTag(h);
        }
        else h = (HolderView) view.getTag();

        final JSONObject o = array.optJSONObject(i);

        final ImageView imageView = h.iv;
        // Loading is posted to the view's queue so it runs on a later UI pass, after the row has
        // been laid out.
        h.iv.post(new Runnable() {
            @Override
            public void run() {
                // The runnable re-reads entry i from the array when it runs, rather than using o
                // captured above.
                PicassoCache.displayViewsizePic(context, imageView, array.optJSONObject(i).optString("src"));
            }
        });

        String title = o.optString("title");
        // Both branches set visibility, so a recycled row never keeps the state of the entry it
        // showed before.
        if (TextUtils.isEmpty(title)){
            h.tvTitle.setVisibility(View.GONE);
        }else{
            h.tvTitle.setVisibility(View.VISIBLE);
            h.tvTitle.setText(title);
        }

        String author = o.optString("author");
        if (TextUtils.isEmpty(author)){
            // INVISIBLE, not GONE as for the title, keeps the author's space in the row layout.
            h.authorName.setVisibility(View.INVISIBLE);
        }else{
            h.authorName.setVisibility(View.VISIBLE);
            // For author "Ann" the text becomes "by Ann".
            h.authorName.setText("by " + author);
        }

        final String avatar = o.optString("avatar");
        if (TextUtils.isEmpty(avatar)){
            h.authorHead.setVisibility(View.INVISIBLE);
        }else{
            h.authorHead.setVisibility(View.VISIBLE);
            final ImageView imageView1 = h.authorHead;
            h.authorHead.post(new Runnable() {
                @Override
                public void run() {
                    PicassoCache.displayViewsizePic(context, imageView1, avatar);
                }
            });
        }

        String collection = o.optString("collect_num");
        // optString gives an empty string only when "collect_num" is missing, so a count of 0 is
        // still shown as "0".
        if (TextUtils.isEmpty(collection)){
            h.collectionLayout.setVisibility(View.INVISIBLE);
        }else{
            h.collectionLayout.setVisibility(View.VISIBLE);
            h.collectionNum.setText(collection);
        }

        return view;
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated.
     */
    class HolderView{
        private ImageView iv;
        private TextView tvTitle;
        private ImageView authorHead;
        private TextView authorName;
        private TextView collectionNum;
        private View collectionLayout;
    }
}
