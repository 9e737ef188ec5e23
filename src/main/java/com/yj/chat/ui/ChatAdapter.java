/*
 * Feeds a chat list from the message list handed over by ChatActivity, building one bubble row per
 * ChatMessage. getView compares the current user id from APPDataBridge with each message's
 * recipient: received rows get a left avatar and left bubble, sent rows get a right avatar, a
 * right bubble and send-status controls. A timestamp header appears on the first row, on every
 * 20th row counted from the end, or after a gap of more than five minutes. Avatar taps come back
 * through onClick to ChatActivity.jumpToMyPage, and resend taps call ChatActivity.reSendMsg.
 */
package com.yj.chat.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yj.R;
import com.yj.chat.bean.ChatMessage;
import com.yj.chat.imbase.APPDataBridge;
import com.yj.util.ImageLoadUtil;
import com.yj.util.QiniuUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ChatAdapter extends BaseAdapter implements OnClickListener {
    /**
     * Stored as passed, not copied, so changes the caller makes to this list show up when rows are
     * rebuilt; getCount and getItem treat null as an empty list.
     */
    private List<ChatMessage> mMsgList;
    private LayoutInflater mFlater;
    private ChatActivity mChatAct;
    private String meAvatarPath;	//用户头像
    private String toAvatarPath;	//陌生人和聊天时的头像
    public boolean mIsFling = false;

    public ChatAdapter(ChatActivity act, List<ChatMessage> msgList, String meAvatarPath, String toAvatarPath) {
        this.mChatAct = act;
        this.mMsgList = msgList;
        this.mFlater = LayoutInflater.from(mChatAct);
        this.meAvatarPath = meAvatarPath;
        this.toAvatarPath = toAvatarPath;
    }

    @Override
    public int getCount() {
        // Zero rows when no list was given.
        return (mMsgList == null) ? 0 : mMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return (mMsgList == null) ? null : mMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings({ "deprecation" })
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatMessage message = mMsgList.get(position);
        // String.equals returns false for a null recipient, so a message with no recipient is
        // drawn as sent by the current user.
        boolean isReceive = APPDataBridge.getUserId().equals(message.getTo());
        Holder holder = new Holder();
        // Child views are looked up once per inflated row and cached in its tag; recycled rows
        // reuse that Holder.
        if(convertView == null){
            convertView = mFlater.inflate(R.layout.talk_box_item, null);

            holder.avatarView = (ImageView)convertView.findViewById(R.id.avatar_img);
            holder.reSend = (ImageView)convertView.findViewById(R.id.re_send);
            holder.sending = (ProgressBar)convertView.findViewById(R.id.sending);
            holder.statusArea = (ViewGroup)convertView.findViewById(R.id.msg_status_area);
            holder.dateTimeTv = (TextView)convertView.findViewById(R.id.dateTime_tv);
            holder.container = (RelativeLayout)convertView.findViewById(R.id.talk_box_content);

            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }

        // The sender id rides on the avatar's tag so onClick knows whose page to open; it is reset
        // on every bind because a recycled row may have shown another sender.
        holder.avatarView.setOnClickListener(this);
        holder.avatarView.setTag(message.getFrom());
        holder.container.setLongClickable(true);

        if(isReceive){
            // Layout params are rebuilt on each bind because a recycled row may have been laid out
            // for the other direction.
            RelativeLayout.LayoutParams containerRl =  new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if(containerRl != null){
                containerRl.addRule(RelativeLayout.RIGHT_OF, R.id.avatar_img);
                containerRl.addRule(RelativeLayout.ALIGN_TOP, R.id.avatar_img);
                containerRl.addRule(RelativeLayout.CENTER_VERTICAL);
                holder.container.setLayoutParams(containerRl);
                holder.container.requestLayout();
                holder.container.setBackgroundResource(R.drawable.msg_popo_left);
            }

            RelativeLayout.LayoutParams avatarRl =  new RelativeLayout.LayoutParams(
                    mChatAct.getResources().getDimensionPixelSize(R.dimen.avatar_size),
                    mChatAct.getResources().getDimensionPixelSize(R.dimen.avatar_size));
            // Margins are left, top, then avatar_mid_text on the right as the gap between the
            // avatar and the bubble.
            avatarRl.setMargins(
                    mChatAct.getResources().getDimensionPixelSize(R.dimen.avatar_margin_left),
                    mChatAct.getResources().getDimensionPixelSize(R.dimen.avatar_margin_top),
                    mChatAct.getResources().getDimensionPixelSize(R.dimen.avatar_mid_text),0);
            avatarRl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.avatarView.setLayoutParams(avatarRl);
            holder.avatarView.requestLayout();
            int wh = APPDataBridge.getContext().getResources().getDimensionPixelSize(R.dimen.msg_chat_avatar);
            // With no avatar path for the other party, the default drawable is loaded directly
            // instead of building a URL.
            if(TextUtils.isEmpty(toAvatarPath)){
                ImageLoadUtil.loadCirImage(holder.avatarView, R.drawable.im_avatar_default, 0, -1);
            }else{
                ImageLoadUtil.loadCirImage(QiniuUtil.getImageUrl(toAvatarPath, wh, wh),
                        holder.avatarView, R.drawable.im_avatar_default, 0, -1);
            }
            // Hidden explicitly since a recycled sent row may have left them visible.
            holder.reSend.setVisibility(View.GONE);
            holder.sending.setVisibility(View.GONE);

        }else{
            RelativeLayout.LayoutParams containerRl =  new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if(containerRl != null){
                containerRl.addRule(RelativeLayout.LEFT_OF, R.id.avatar_img);
                containerRl.addRule(RelativeLayout.ALIGN_TOP, R.id.avatar_img);
                containerRl.addRule(RelativeLayout.CENTER_VERTICAL);
                holder.container.setLayoutParams(containerRl);
                holder.container.requestLayout();
                holder.container.setBackgroundResource(R.drawable.msg_popo_right);
            }

            RelativeLayout.LayoutParams avatarRl =  new RelativeLayout.LayoutParams(
                    mChatAct.getResources().getDimensionPixelSize(R.dimen.avatar_size),
                    mChatAct.getResources().getDimensionPixelSize(R.dimen.avatar_size));
            avatarRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            avatarRl.setMargins(mChatAct.getResources().getDimensionPixelSize(R.dimen.avatar_mid_text),
                    mChatAct.getResources().getDimensionPixelSize(R.dimen.avatar_margin_top),
                    mChatAct.getResources().getDimensionPixelSize(R.dimen.avatar_margin_right),0);
            holder.avatarView.setLayoutParams(avatarRl);
            holder.avatarView.requestLayout();
            int wh = APPDataBridge.getContext().getResources().getDimensionPixelSize(R.dimen.msg_chat_avatar);
            // Own avatar URL is built from meAvatarPath at wh by wh pixels.
            ImageLoadUtil.loadCirImage(QiniuUtil.getImageUrl(meAvatarPath, wh, wh),
                    holder.avatarView, R.drawable.im_avatar_default, 0, -1);

            // The status area sits left of the bubble, top-aligned with it, and is as tall as the
            // avatar.
            RelativeLayout.LayoutParams statusAreaRl =  new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    mChatAct.getResources().getDimensionPixelSize(R.dimen.avatar_size));
            statusAreaRl.addRule(RelativeLayout.LEFT_OF, R.id.talk_box_content);
            statusAreaRl.addRule(RelativeLayout.ALIGN_TOP, R.id.talk_box_content);
            holder.statusArea.setLayoutParams(statusAreaRl);
            holder.statusArea.requestLayout();
            // SENDING older than 60,000 ms is treated like a failure: a message sent at t and
            // redrawn at t plus 61 seconds shows the resend button instead of the spinner.
            if(message.getSendStatus() == ChatMessage.SEND_SUCCESS){
                holder.reSend.setVisibility(View.GONE);
                holder.sending.setVisibility(View.GONE);
            }else if(message.getSendStatus() == ChatMessage.SEND_FAILURE
                    || (message.getSendStatus() == ChatMessage.SENDING
                    && System.currentTimeMillis() - message.getSendTime() >= 1 * 60 * 1000)){
                holder.reSend.setVisibility(View.VISIBLE);
                holder.sending.setVisibility(View.GONE);
                // The listener reads the message id and spinner from the clicked view's tag.
                Object[] objs = {message.getMsgId(), holder.sending};
                holder.reSend.setTag(objs);
                holder.reSend.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Object[] objs = (Object[]) view.getTag();
                        final String msgId = (String)objs[0];
                        final View sendingView = (View)objs[1];

                        // The resend button is swapped for the spinner before reSendMsg runs, so
                        // the row shows progress right away.
                        view.setVisibility(View.GONE);
                        sendingView.setVisibility(View.VISIBLE);

                        mChatAct.reSendMsg(msgId);
                    }
                });
            }else if(message.getSendStatus() == ChatMessage.SENDING){
                holder.reSend.setVisibility(View.GONE);
                holder.sending.setVisibility(View.VISIBLE);
            }
        }

        boolean isShow = false;
        // Reset first because a recycled row may still show an earlier header.
        holder.dateTimeTv.setVisibility(View.GONE);
        Calendar sendTime = Calendar.getInstance();
        sendTime.setTimeInMillis(message.getSendTime());
        // With 45 messages, positions 5 and 25 get a header since 40 and 20 divide by 20; any
        // other row shows one only if it is more than 300,000 ms (five minutes) after the previous
        // message.
        if(position == 0){
            isShow = true;
        }else {
            ChatMessage preMsg = mMsgList.get(position-1);
            // 设置分页加载时间可去掉
            if((mMsgList.size() - position) % 20 == 0
                    || (message.getSendTime() - preMsg.getSendTime() >
            1 * 60 * 1000 * 5)){
                //间隔超过5分钟时显示时间
                isShow = true;
            }
        }
        if(isShow){
            holder.dateTimeTv.setVisibility(View.VISIBLE);
            // Formatted in the device's default time zone.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String date = df.format(sendTime.getTime());
            holder.dateTimeTv.setText(date);
        }

        // Cleared because a recycled row still holds the previous message's content.
        holder.container.removeAllViews();
        switch (message.getMessageType()) {
            case text:
                String body = message.getContent();
                TextView tv = (TextView)mFlater.inflate(R.layout.talk_box_tv, null);
                // Bubble text is capped at 70% of screen width, for example 756 px on a 1080 px
                // screen.
                tv.setMaxWidth(((int)(APPDataBridge.getScreenWidth() * 0.7)));
                if(isReceive){
                    tv.setTextColor(Color.parseColor("#444444"));
                }else {
                    tv.setTextColor(Color.parseColor("#ffffff"));
                }
                tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                // Applied after the colour call, so a textColor in this style would replace the
                // colour chosen above.
                tv.setTextAppearance(mChatAct, R.style.chat_content_date_style);
                holder.container.addView(tv);
                tv.setText(body);
                break;
            // Other message types leave the bubble empty.
            default:
                break;
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        System.out.println(v);
        // Only avatars are ImageViews with this listener; their tag is the sender id set in
        // getView.
        if(v instanceof ImageView){
            String uId = ((String)v.getTag());
            mChatAct.jumpToMyPage(uId);
        }else if(v instanceof RelativeLayout){

        }
    }

    /**
     * Row view cache kept in each row's tag.
     */
    public class Holder {
        ImageView avatarView;
        RelativeLayout container;
        ViewGroup statusArea;
        TextView dateTimeTv;
        ImageView reSend;
        ProgressBar sending;
    }
}
