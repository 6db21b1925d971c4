package com.dorvevik.mind.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.Api.model.MessageType;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.ItemViewHolder;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.BadgeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows for message categories, each with an icon, a name, the latest content, a time and an unread
 * badge.
 */
public class MessageTypeAdapter extends BaseAdapter {

    private List<MessageType> messageTypes;
    private SimpleDateFormat fullTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
    private Date now = new Date();

    /**
     * Midnight of the date held in `now`, which is set once when the adapter is built. The
     * date-only pattern reads just the leading date of the formatted string. Returns 0 if parsing
     * fails.
     */
    private  Long todayStartMillis() {
        try {
            return dateFormat.parse(fullTimeFormat.format(now)).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }
    public MessageType getMessageType(int position) {
        return messageTypes.get(position);
    }

   /**
    * Acts only when more than one entry is present. The list then shrinks in place to this single
    * type.
    */
   public void replaceWithType(MessageType messageType){
       if(getCount()>1){
           messageTypes.clear();
           messageTypes.add(messageType);
           notifyDataSetChanged();
       }
   }

    public void setMessageTypes(List<MessageType> messageTypes) {
        this.messageTypes = messageTypes;
        notifyDataSetChanged();
    }

    /**
     * Acts only while the list is unset or empty, and starts a new list holding just this type.
     */
    public void initWithType(MessageType type){
        if (getCount()==0){
            messageTypes=new ArrayList<MessageType>();
            messageTypes.add(type);
            notifyDataSetChanged();
        }

    }


    @Override
    public int getCount() {
        return messageTypes == null ? 0 : messageTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessageType(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            holder=new ItemViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, null);
            LinearLayout linear = (LinearLayout) convertView.findViewById(R.id.ll_message_main_item);
            // The typeface is applied once per inflated row, and recycled rows keep it.
            AppUtils.applyTypeface(parent.getContext(), linear);

            TextView nametextview=(TextView)convertView.findViewById(R.id.tv_message_title_item);
            TextView contenttextview=(TextView)convertView.findViewById(R.id.tv_message_content_item);
            TextView timetextview=(TextView)convertView.findViewById(R.id.tv_message_time_item);

            RelativeLayout layout=(RelativeLayout)convertView.findViewById(R.id.Rl_message);

            ImageView iv=(ImageView)convertView.findViewById(R.id.iv_message_item);
            // The badge is attached to the RelativeLayout. Its text size comes from a dimension
            // resource, in pixels.
            BadgeView bageview=new BadgeView(parent.getContext(),layout);
            bageview.setTextSize(parent.getContext().getResources().getDimension(R.dimen.badgetext_size));

            holder.setContainer(linear);
            holder.setIcon(iv);
            holder.setNameView(nametextview);
            // The holder's price slot holds the content text, and its count slot holds the time.
            holder.setPriceView(contenttextview);
            holder.setCountView(timetextview);
            holder.setBadge(bageview);
            holder.setBadgeLayout(layout);

            convertView.setTag(holder);
        }else {
            holder=(ItemViewHolder)convertView.getTag();
        }

        // Types 1 to 7 have a fixed default name and icon, and any other value gets the generic
        // pair. A non-empty type_name from the data replaces the default name, while the icon
        // stays.
        MessageType messageType = getMessageType(position);
        int type=messageType.getType();
        String name="";
        if(type==1){
            name="系统通知 ";
            holder.getIcon().setBackgroundResource(R.mipmap.ic_message_system_bg);

        }else if(type==2){
            name="订单消息 ";
            holder.getIcon().setBackgroundResource(R.mipmap.ic_message_express_bg);
        }else if(type==3){
                name="活动通知 ";
            holder.getIcon().setBackgroundResource(R.mipmap.ic_message_event_bg);
            }else if(type==4){
                name="红包消息 ";
            holder.getIcon().setBackgroundResource(R.mipmap.ic_message_certificate_bg);
        }else if (type==5){
            name="送礼攻略 ";
            holder.getIcon().setBackgroundResource(R.mipmap.ic_message_gift_guide);
        }else if (type==6){
            name="到货提醒 ";
            holder.getIcon().setBackgroundResource(R.mipmap.icon_message_good_arrived);
        }else if (type==7){
            name="礼物顾问";
            holder.getIcon().setBackgroundResource(R.mipmap.icon_customer_service);
        }
        else {
            name="消息 ";
            holder.getIcon().setBackgroundResource(R.mipmap.ic_message_default_bg);
        }

        if(!TextUtils.isEmpty(messageType.getType_name())){
            holder.getNameView().setText(messageType.getType_name());
        }else {
            holder.getNameView().setText(name);
        }

        if(!TextUtils.isEmpty(messageType.getContent())){
            holder.getPriceView().setText(messageType.getContent());
        }

        // Counts above 99 show as "99+", and zero or less hides the badge. show and hide are
        // called only when visibility actually changes.
        if (messageType.getNot_read_num()>0){
            if (messageType.getNot_read_num()>99){
                holder.getBadge().setText("99+");
            }else {
                holder.getBadge().setText(messageType.getNot_read_num()+"");
            }


            if (!holder.getBadge().isShown()){
                holder.getBadge().show();
            }

        }else {
            if (holder.getBadge().isShown()){
                holder.getBadge().hide();
            }

        }

        // Uses the same time labels as the message list: today shows "HH:mm", the previous 24 h
        // show 昨天 plus the time, and anything else shows the raw string. An empty add_time leaves
        // the time view untouched.
        if (!TextUtils.isEmpty(messageType.getAdd_time())){
            long todayStart = todayStartMillis();

            try {
                Date date = fullTimeFormat.parse(messageType.getAdd_time());
                if (date.getTime() >= todayStart && date.getTime() < todayStart + 24 * 60 * 60 * 1000) {
                    holder.getCountView().setText(hourMinuteFormat.format(date));
                } else if (date.getTime() < todayStart && date.getTime() > todayStart - 24 * 60 * 60 * 1000) {
                    holder.getCountView().setText("昨天" + hourMinuteFormat.format(date));
                } else {
                    holder.getCountView().setText(messageType.getAdd_time());
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return convertView;
    }


}
