/*
 * Shows a ranked goods list in which the first three rows use a large image with a rank badge and
 * later rows a smaller image, and lets a logged-in user favourite or unfavourite each entry. A
 * favourite tap calls addCollect or delCollect on the application's api, depending on the entry's
 * current status. On success it saves the returned token, updates the entry's count and status,
 * and refreshes the row only if the row is still bound to that entry. Rows are recycled through a
 * holder that records the entry it was last bound to, which is what the success callbacks check. A
 * gift tap opens the goods detail screen.
 */
package com.dorvevik.mind.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Api.model.BaseData;
import com.dorvevik.mind.Api.model.Error;
import com.dorvevik.mind.Api.model.RankList;
import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.Ui.goods.GoodsDetailActivity;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.util.CornerTransform;
import com.dorvevik.mind.widget.TextViewLines;

import java.util.List;

public class RankListAdapter extends BaseAdapter {
    BaseFragmentActivity activity;
    List<RankList.GoodsListBean> goodsList = null;

    public RankListAdapter(Activity activity){
        // The cast throws ClassCastException for any Activity that is not a BaseFragmentActivity,
        // which the adapter needs for login state, the current user, toasts and animated launches.
        this.activity = (BaseFragmentActivity) activity;
    }
    /**
     * One scale-up animation about the icon's centre, shared by every row; its field initializer
     * and the block below run before the constructor body.
     */
    ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    {
        //设置动画持续时长
        scaleAnimation.setDuration(500);
    }

    private void setCountText(TextView textView, int count) {
        // Caps the displayed count: 9999 shows as 9999, and 10000 and above show as 9999+.
        textView.setText(count > 9999 ? "9999+" : String.valueOf(count));
    }


    public RankList.GoodsListBean getGoods(int position) {
        // Returns null for every position while no list is set, which is how the ten placeholder
        // rows from getCount are recognised in getView.
        return goodsList == null ? null : goodsList.get(position);
    }

    public void setGoodsList(List<RankList.GoodsListBean> goodsList) {
        this.goodsList = goodsList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no list yet, ten rows are reported so the ranking frame appears; each gets rank
        // images and backgrounds but no goods data.
        return goodsList == null ? 10 : goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return getGoods(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holderRef;
        if(convertView==null){
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranklist,null);
            ViewHolder holder=new ViewHolder();
            holder.rankImage=(ImageView)convertView.findViewById(R.id.iv_rankList);
            holder.rankTopImage= (ImageView) convertView.findViewById(R.id.iv_rankList1);
            holder.rankNumImage= (ImageView) convertView.findViewById(R.id.iv_rankListNum);
            holder.titleText=(TextView)convertView.findViewById(R.id.tv_rankList_title);
            holder.contentText=(TextViewLines)convertView.findViewById(R.id.tv_rankList_Content);
            holder.giveGiftText=(TextView)convertView.findViewById(R.id.tv_giveGift);
            holder.favourText=(TextView)convertView.findViewById(R.id.tv_favour);
            holder.itemLayout= (RelativeLayout) convertView.findViewById(R.id.rl_ranklist_item);
            holder.favourIcon=(ImageView)convertView.findViewById(R.id.iv_favour);
            holder.favourLayout=(LinearLayout)convertView.findViewById(R.id.ll_favour);
            holder.divider=convertView.findViewById(R.id.view);
            convertView.setTag(holder);
            holderRef = holder;
        }else{
            holderRef = (ViewHolder) convertView.getTag();
        }
        final RankList.GoodsListBean goods = getGoods(position);
        // Recorded on every bind so asynchronous callbacks can tell whether this recycled row
        // still shows the same entry.
        holderRef.boundGoods = goods;
        ImageView targetImg;
        // Each branch sets all three image visibilities because a recycled row may come from the
        // other branch. Rows 0 to 2 load into the large image with badges 1 to 3, and the rest
        // load into the small one.
        if (position==0){
            holderRef.rankImage.setVisibility(View.GONE);
            holderRef.rankTopImage.setVisibility(View.VISIBLE);
            holderRef.rankNumImage.setVisibility(View.VISIBLE);
            holderRef.rankNumImage.setImageResource(R.mipmap.ranklist_num1);
            targetImg=holderRef.rankTopImage;
        }else if (position == 1) {
            holderRef.rankImage.setVisibility(View.GONE);
            holderRef.rankTopImage.setVisibility(View.VISIBLE);
            holderRef.rankNumImage.setVisibility(View.VISIBLE);
            holderRef.rankNumImage.setImageResource(R.mipmap.ranklist_num2);
            targetImg=holderRef.rankTopImage;
        }else if(position==2){
            holderRef.rankImage.setVisibility(View.GONE);
            holderRef.rankTopImage.setVisibility(View.VISIBLE);
            holderRef.rankNumImage.setVisibility(View.VISIBLE);
            holderRef.rankNumImage.setImageResource(R.mipmap.ranklist_num3);
            targetImg=holderRef.rankTopImage;
        }else{
            holderRef.rankImage.setVisibility(View.VISIBLE);
            holderRef.rankTopImage.setVisibility(View.GONE);
            holderRef.rankNumImage.setVisibility(View.GONE);
            targetImg =holderRef.rankImage;
        }
        if (goods != null) {
            holderRef.titleText.setText(goods.getGoods().getGoods_name());
            holderRef.contentText.setText(goods.getDescription());
            setCountText(holderRef.favourText,goods.getCollect_num());
            if(goods.isCollect_status()){
                holderRef.favourIcon.setImageResource(R.mipmap.favour_press);
            }else{
                holderRef.favourIcon.setImageResource(R.mipmap.favour_normal);
            }
            holderRef.favourLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-out users get the login dialog, and no request is sent.
                    if(activity.isLogin()){
                        String uid=activity.getDbUser().getUid();
                        // The status is read at tap time, so after a successful add, the next tap
                        // on the same entry sends a delete.
                        if(!goods.isCollect_status()){
                            MindApplication.getInstance().api.addCollect(parent.getContext(), uid, 3, goods.getId(), new ApiCallbackListener<BaseData>() {
                                @Override
                                public void onFalure(Error e) {
                                    // On failure, the server's message is toasted and the entry's
                                    // count and status stay unchanged.
                                    activity.showToast(e.getMsg());
                                }

                                @Override
                                public void onSuccess(BaseData result) {
                                    // The token from the response is saved before the model
                                    // changes. The count and status are updated on the entry
                                    // itself, so a later rebind of any row shows them.
                                    AuthUtil.saveToken(parent.getContext(), result.getToken(), activity.getDbUser());
                                    int count=goods.getCollect_num()+1;
                                    goods.setCollect_num(count);
                                    goods.setCollect_status(true);
                                    // Identity check against the holder's current entry: if the
                                    // row was recycled for another entry while the request ran,
                                    // only the model is updated and the visible row is left alone.
                                    if (holderRef.boundGoods == goods) {
                                        holderRef.favourIcon.startAnimation(scaleAnimation);
                                        setCountText(holderRef.favourText,count);
                                        holderRef.favourIcon.setImageResource(R.mipmap.favour_press);
                                    }
                                }


                            });
                        }else{
                            // The delete call takes the id as a string, built by concatenating it
                            // with an empty string.
                            MindApplication.getInstance().api.delCollect(parent.getContext(), uid, 3, goods.getId() + "", new ApiCallbackListener<BaseData>() {
                                @Override
                                public void onFalure(Error e) {
                                    activity.showToast(e.getMsg());
                                }

                                @Override
                                public void onSuccess(BaseData result) {
                                    AuthUtil.saveToken(parent.getContext(), result.getToken(), activity.getDbUser());
                                    // Mirrors the add path: 5 favourites become 4, and the icon
                                    // returns to the normal image.
                                    int count=goods.getCollect_num()-1;
                                    goods.setCollect_num(count);
                                    goods.setCollect_status(false);
                                    if (holderRef.boundGoods == goods) {
                                        holderRef.favourIcon.startAnimation(scaleAnimation);
                                        setCountText(holderRef.favourText,count);
                                        holderRef.favourIcon.setImageResource(R.mipmap.favour_normal);
                                    }
                                }

                            });

                        }

                    }
                    else{
                        LoginHelper.getInstance().showLoginDialog(parent.getContext());
                    }
                }
            });
            holderRef.giveGiftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(parent.getContext(), GoodsDetailActivity.class);
                    // Passes the entry's goods_id, not the ranking entry id used for favourites.
                    intent.putExtra("goods_id",goods.getGoods_id());
                    activity.startAnimatedActivity(intent);
                }
            });
            // Placeholder and error use the same drawable, so a missing or failed image looks like
            // an unloaded one; the size suffix is appended to the image URL as given.
            ImageLoader.getPicasso().load(goods.getGoods().getGoods_image() + "?imageView2/2/w/900/h/900")
                    .placeholder(R.drawable.ranklistimg)
                    .error(R.drawable.ranklistimg)
                    .transform(new CornerTransform(2, 0))
                    .into(targetImg);
        }
        // Only the final row, by the current count, shows the divider and the special background;
        // both branches set both values, so recycled rows are reset.
        if (position == getCount() - 1) {
            holderRef.divider.setVisibility(View.VISIBLE);
            holderRef.itemLayout.setBackgroundResource(R.drawable.ranklist_listview_bg);
        } else {

            holderRef.itemLayout.setBackgroundResource(R.color.white);
            holderRef.divider.setVisibility(View.GONE);
        }
        return convertView;
    }
    class ViewHolder{
        ImageView rankImage;
        ImageView rankTopImage;
        ImageView rankNumImage;
        TextView titleText;
        TextView giveGiftText;
        TextView favourText;
        TextViewLines contentText;
        RelativeLayout itemLayout;
        ImageView favourIcon;
        LinearLayout favourLayout;
        View divider;
        RankList.GoodsListBean boundGoods;
    }
}
