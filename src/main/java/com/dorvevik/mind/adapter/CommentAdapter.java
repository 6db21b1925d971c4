package com.dorvevik.mind.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.entity.Comment;
import com.dorvevik.mind.fragement.ShopEvaluateFragment;

import java.util.ArrayList;

/**
 * The comments on a goods (item_shop_comment rows: who wrote it and what), in the goods' detail
 * and, page after page, in its comment list.
 */
public class CommentAdapter extends BaseAdapter {

    private final ArrayList<Comment> comments = new ArrayList<Comment>();
    private final Context context;
    private int cityId;
    private int itemId;
    private ShopEvaluateFragment fragment;

    /** The first comments shown in the goods' detail. */
    public CommentAdapter(ArrayList<Comment> comments, Context context, int cityId, int itemId) {
        this.context = context;
        this.cityId = cityId;
        this.itemId = itemId;
        addAll(comments);
    }

    /** A page of the comment list that the fragment shows. */
    public CommentAdapter(ArrayList comments, Context context, ShopEvaluateFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        addAll(comments);
    }

    private void addAll(ArrayList list) {
        if (list == null) {
            return;
        }
        for (Object o : list) {
            if (o instanceof Comment) {
                comments.add((Comment) o);
            }
        }
    }

    /** Appends the next page. */
    public void addItems(ArrayList list) {
        addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Comment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_shop_comment, parent, false);
        Comment comment = comments.get(position);
        String sender = comment.getUser();
        ((TextView) view.findViewById(R.id.comment_sender)).setText(
                sender == null || sender.length() == 0 ? "匿名用户" : sender);
        ((TextView) view.findViewById(R.id.comment_content)).setText(comment.getContent());
        return view;
    }
}
