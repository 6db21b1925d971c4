/*
 * Fills a list of community questions, each drawn from a WeListenModel, with an optional highlight
 * badge and, once answered, the responder's name, avatar and reply. A text reply can be expanded
 * and collapsed, and a voice reply is played through one MediaPlayer shared by all rows. A like
 * button toggles the like state, and any linked goods appear in a horizontal strip backed by
 * GoodsAdapter2. Row state such as isOpen, isPlay, isLike and the like count lives on the models;
 * click handlers change the model and call notifyDataSetChanged, so getView redraws from it.
 * Server counters are updated through sendAddNumRequest.
 */
package com.dorvevik.mind.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.Ui.goods.GoodsDetailActivity;
import com.dorvevik.mind.model.WeListenModel;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.widget.OverrideImageView.CircleImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommunityAnswerAdapter extends BaseAdapter {
    private List<WeListenModel> answers;

    /**
     * One player serves every row, so starting a voice reply in one row cuts off whatever another
     * row was playing. It is created once in the constructor and reconfigured on each play.
     */
    public MediaPlayer player;

    public CommunityAnswerAdapter() {
        player = new MediaPlayer();
    }

    public void setAnswers(List<WeListenModel> answers) {
        this.answers = answers;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null and empty lists both give 0 rows.
        return answers == null || answers.size() == 0 ? 0 : answers.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        AnswerViewHolder holder;
        if (convertView == null) {
            holder = new AnswerViewHolder();
            // The holder is filled only for a newly inflated row and kept in the view's tag.
            // Recycled rows reuse it, so every branch below must set each visibility and text it
            // touches.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_item, null);
            holder.answerLayout = (LinearLayout) convertView.findViewById(R.id.answer_layout);

            holder.wordsLayout = (LinearLayout) convertView.findViewById(R.id.words_layout);
            holder.voiceLayout = (RelativeLayout) convertView.findViewById(R.id.voice_layout);
            holder.goodsLayout = (LinearLayout) convertView.findViewById(R.id.goods_layout);

            holder.niceImage = (ImageView) convertView.findViewById(R.id.is_nice_img);

            holder.titleText = (TextView) convertView.findViewById(R.id.title_tv);

            holder.masterNameText = (TextView) convertView.findViewById(R.id.master_name);
            holder.masterHeadImage = (CircleImageView) convertView.findViewById(R.id.master_head_img);
            holder.masterContentText = (TextView) convertView.findViewById(R.id.master_content_tv);
            holder.masterPlayImage = (ImageView) convertView.findViewById(R.id.master_play_img);
            holder.masterTimeText = (TextView) convertView.findViewById(R.id.master_time_tv);
            holder.lookNumText = (TextView) convertView.findViewById(R.id.look_num_tv);
            holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.like_layout);
            holder.likeImage = (ImageView) convertView.findViewById(R.id.like_img);
            holder.likeNumText = (TextView) convertView.findViewById(R.id.like_num_tv);
            holder.openOrCloseText = (TextView) convertView.findViewById(R.id.open_or_close_tv);
            holder.goodsRecyclerView = (RecyclerView) convertView.findViewById(R.id.recyclerView);
            // The horizontal layout manager is attached once per inflated row; later binds only
            // swap the adapter.
            holder.goodsRecyclerView.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));

            convertView.setTag(holder);
        } else {
            holder = (AnswerViewHolder) convertView.getTag();
        }


        // The model is read fresh on each bind. Its isNice, status and isReply values are compared
        // with equals, so they must be non-null.
        final WeListenModel model = answers.get(position);
        //是否为精华回答
        if (model.getIsNice().equals("2")) {
            //是
            holder.niceImage.setVisibility(View.VISIBLE);
            // Highlighted answers (isNice "2") get the badge plus leading spaces before the title;
            // the else branch hides the badge and shows the content unchanged.
            holder.titleText.setText("           " + model.getContent());
        } else {
            holder.niceImage.setVisibility(View.GONE);
            holder.titleText.setText(model.getContent());
        }
        // Sets whether the answer area is visible. Status "2" hides it. Otherwise, isReply "2"
        // with a master shows it; isReply "1" or no master hides it and shows a waiting message;
        // any other isReply value with a master shows it. Example: status "1", isReply "3" and a
        // master present give a visible area.
        if (model.getStatus().equals("2")) {
            //是否正常，若为违规，则隐藏问答区域，不显示大师回复内容
            holder.answerLayout.setVisibility(View.GONE);
            holder.masterNameText.setText("抱歉，该问题隐含违规话题，已被删除");
        } else {
            //是否被回复
            if (model.getIsReply().equals("2") && model.getMaster() != null) {
                //是，显示问答区域
                holder.answerLayout.setVisibility(View.VISIBLE);
            } else if (model.getIsReply().equals("1") || model.getMaster() == null) {
                //否或无回复人数据，不显示问答区域，显示为未回复状态
                holder.answerLayout.setVisibility(View.GONE);
                holder.masterNameText.setText("等待送礼达人回复");
            } else {
                //无法判断状态，按回复处理
                holder.answerLayout.setVisibility(View.VISIBLE);
            }
        }


        //显示问答区域
        if (holder.answerLayout.getVisibility() == View.VISIBLE) {
            //回复人信息
            holder.masterNameText.setText(model.getMaster().getName() + "，" + model.getMaster().getIntro());
            // This block runs only when the area was made visible above, and every visible path
            // requires a non-null master, so getMaster() has a value here. getSnsReply() is used
            // without a check, so answered models must carry one.
            ImageLoader.displayFit(model.getMaster().getAvatar(), holder.masterHeadImage);
            //展开与收缩
            if (model.isOpen()) {
                //为展开
                holder.masterContentText.setMaxLines(Integer.MAX_VALUE);
                // The label is more than display: the click handler below reads it to decide
                // whether to expand or collapse, and isOpen keeps it in step across redraws.
                holder.openOrCloseText.setText("收起");
            } else {
                //为收缩
                holder.masterContentText.setMaxLines(2);
                holder.openOrCloseText.setText("显示全部");
            }

            //回复内容类型
            if (model.getSnsReply().getReplyType().equals("1")) {
                //文字
                holder.voiceLayout.setVisibility(View.GONE);
                // Reply type "1" is text. Any other type is handled as voice, and the same content
                // field is then used as the audio data source.
                holder.wordsLayout.setVisibility(View.VISIBLE);
                holder.masterContentText.setText(model.getSnsReply().getContent());
                //设置展开与收缩
                final TextView contentText = holder.masterContentText;
                holder.openOrCloseText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView openOrCloseText = (TextView) v;
                        // Expand path: marks the model open, logs an analytics event and reports a
                        // view (type "1") to the server. The server result is not used; the redraw
                        // below applies the new isOpen at once.
                        if (openOrCloseText.getText().toString().equals("显示全部")) {
                            //为收缩状态，展开
                            MobclickAgent.onEvent(parent.getContext(), "answers_openanswer_click");
                            model.setOpen(true);
                            // The cast requires the list's context to be a BaseFragmentActivity.
                            // When there is no user or token, an empty string is sent as the
                            // token.
                            BaseFragmentActivity activity = (BaseFragmentActivity) parent.getContext();
                            String uid = activity == null || activity.getDbUser() == null || TextUtils.isEmpty(activity.getDbUser().getToken()) ? "" : activity.getDbUser().getToken();
                            sendAddNumRequest(parent.getContext(), model.getId(), "1", uid, new RequestCallback() {
                                @Override
                                public void requestError(RequestError error) {

                                }

                                @Override
                                public void requestSuccess(JSONObject jsonObject) {
                                    if (jsonObject.optInt("status") == 200) {
                                    }
                                }
                            });
                        } else if (openOrCloseText.getText().toString().equals("收起")) {
                            //为展开状态，收缩
                            model.setOpen(false);
                            MobclickAgent.onEvent(parent.getContext(), "answers_offanswer_click");
                        }
                        // Runs for both branches, so getView rebinds every row and resets max
                        // lines and the label from the model.
                        notifyDataSetChanged();
                    }
                });
            } else {
                //语音
                holder.voiceLayout.setVisibility(View.VISIBLE);
                holder.wordsLayout.setVisibility(View.GONE);
                //时间文本
                holder.masterTimeText.setText(model.getSnsReply().getSecond());
                //播放控制
                if (model.isPlay()) {
                    //为播放
                    holder.masterPlayImage.setImageResource(R.mipmap.play_stop_white);
                } else {
                    //为暂停
                    holder.masterPlayImage.setImageResource(R.mipmap.play_white);
                }
                holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A playing row is stopped and its flag cleared. Otherwise this row
                        // becomes the only one flagged as playing, and the shared player is
                        // reloaded with its audio.
                        if (answers.get(position).isPlay()) {
                            //为播放状态
                            answers.get(position).setPlay(false);
                            player.stop();
                            notifyDataSetChanged();
                        } else {
                            //为暂停状态
                            for (int i = 0; i < answers.size(); i++) {
                                if (position == i) {
                                    answers.get(i).setPlay(true);
                                } else {
                                    answers.get(i).setPlay(false);
                                }
                            }

                            // Both listeners are replaced on every play. Playback starts only in
                            // onPrepared, because prepareAsync returns before the audio is ready.
                            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                }
                            });

                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // When a clip ends, all play flags are cleared and the list is
                                    // redrawn, so the icon returns to play.
                                    for (int i = 0; i < answers.size(); i++) {
                                        answers.get(i).setPlay(false);
                                    }
                                    notifyDataSetChanged();
                                }
                            });

                            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            // reset puts the player back into its idle state whatever it was
                            // doing, which setDataSource needs before a new source is set.
                            player.reset();
                            try {
                                player.setDataSource(model.getSnsReply().getContent());
                                player.prepareAsync();
                                notifyDataSetChanged();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // If the source cannot be set, only this row's flag is cleared,
                                // and the redraw shows the play icon again.
                                model.setPlay(false);
                                notifyDataSetChanged();
                            }
                            BaseFragmentActivity activity = (BaseFragmentActivity) parent.getContext();
                            String uid = activity == null || (activity.getDbUser() == null || TextUtils.isEmpty(activity.getDbUser().getToken())) ? "" : activity.getDbUser().getToken();
                            // Each started playback also reports a type "1" count; on status 200
                            // the list is redrawn.
                            sendAddNumRequest(parent.getContext(), model.getId(), "1", uid, new RequestCallback() {
                                @Override
                                public void requestError(RequestError error) {

                                }

                                @Override
                                public void requestSuccess(JSONObject jsonObject) {
                                    if (jsonObject.optInt("status") == 200) {
                                        notifyDataSetChanged();
                                    }
                                }
                            });

                        }
                    }
                });
            }
            //问答问题浏览量
            holder.lookNumText.setText(model.getTotalViewNum());
            //问答问题点赞数
            holder.likeNumText.setText(model.getTotalLikeNum());
            //当前用户点赞状态
            if (model.getIsLike().equals("1")) {
                //已点赞
                holder.likeImage.setImageResource(R.mipmap.favour_press);
            } else {
                //未点赞
                holder.likeImage.setImageResource(R.mipmap.favour_normal1);
            }
            // Liking requires a logged-in user: when there is an activity but no user or token,
            // the login dialog is shown and nothing is sent.
            holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseFragmentActivity activity = (BaseFragmentActivity) parent.getContext();
                    if (activity != null && (activity.getDbUser() == null || TextUtils.isEmpty(activity.getDbUser().getToken()))) {
                        LoginHelper.getInstance().showLoginDialog(activity);
                        return;
                    }
                    String uid = activity.getDbUser().getToken();
                    // Type "2" toggles the like on the server, and the model changes only after
                    // status 200. isLike "1" becomes "2" and the count drops by one; any other
                    // value becomes "1" and the count rises by one. Example: a liked answer with
                    // count "10" becomes unliked with "9". The count must parse as an integer.
                    sendAddNumRequest(parent.getContext(), model.getId(), "2", uid, new RequestCallback() {
                        @Override
                        public void requestError(RequestError error) {

                        }

                        @Override
                        public void requestSuccess(JSONObject jsonObject) {
                            if (jsonObject.optInt("status") == 200) {
                                if (model.getIsLike().equals("1")) {
                                    model.setIsLike("2");
                                    model.setTotalLikeNum(Integer.parseInt(model.getTotalLikeNum()) - 1 + "");
                                } else {
                                    model.setIsLike("1");
                                    model.setTotalLikeNum(Integer.parseInt(model.getTotalLikeNum()) + 1 + "");
                                }
                                notifyDataSetChanged();
                            }
                        }
                    });
                    // The analytics event is logged on every click that passes the login check,
                    // before the server replies.
                    MobclickAgent.onEvent(parent.getContext(), "answers_like_click");
                }
            });


            // Rows without goods hide the strip. Otherwise a new GoodsAdapter2 is built on each
            // bind and replaces the one on the recycled RecyclerView.
            if (model.getGoods() == null || model.getGoods().size() == 0) {
                holder.goodsLayout.setVisibility(View.GONE);
            } else {
                holder.goodsLayout.setVisibility(View.VISIBLE);
                GoodsAdapter2 adapter = new GoodsAdapter2();
                adapter.setOnItemClickListener(new GoodsAdapter2.OnGoodsClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(parent.getContext(), GoodsDetailActivity.class);
                        // Here position is the index within the goods strip, not the answer row.
                        // The gid is sent to the detail screen as an int and to analytics as a
                        // string, so it must be numeric.
                        intent.putExtra("goods_id", Integer.parseInt(model.getGoods().get(position).getGid()));
                        ((BaseFragmentActivity) parent.getContext()).startAnimatedActivity(intent);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("goods_id", "" + model.getGoods().get(position).getGid());
                        MobclickAgent.onEvent(parent.getContext(), "answers_giftlist_click", map);
                    }
                });
                adapter.setGoods(model.getGoods());
                holder.goodsRecyclerView.setAdapter(adapter);
            }
        }

        return convertView;
    }

    /**
     * Views are looked up once per inflated row. masterNameText also carries the deleted and
     * waiting notices when the answer area is hidden.
     */
    private class AnswerViewHolder {
        LinearLayout answerLayout;

        LinearLayout wordsLayout;
        RelativeLayout voiceLayout;
        LinearLayout goodsLayout;

        ImageView niceImage;
        TextView titleText;
        TextView masterNameText;
        CircleImageView masterHeadImage;
        TextView masterContentText;
        ImageView masterPlayImage;
        TextView masterTimeText;
        TextView lookNumText;
        LinearLayout likeLayout;
        ImageView likeImage;
        TextView likeNumText;
        TextView openOrCloseText;
        RecyclerView goodsRecyclerView;
    }


    /**
     * 点赞，播放规则等接口统一
     */
    private void sendAddNumRequest(Context context, String id, String type, String token, RequestCallback callback) {
        // Shared by expand, play and like: posts id, type and token to v1/sns/addNum. Expand and
        // play send type "1" and like sends "2"; the token is an empty string when no user is
        // logged in.
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("type", type);
        params.put("token", token);
        String url = ApiConfig.buildUrl("v1/sns/addNum");
        ApiClient.postWithUrl(context, "", false, context, params, url, callback);
    }

}
