/*
 * Renders a room message feed where each row is one TextView styled by message type. Type 7 is
 * plain text, type 12 is a bold, centered system line with a fixed prefix, and every other type
 * becomes a spanned line of level badge, nickname and body. Row clicks come back through this
 * adapter, which reads the message from the row's tag and passes it to an OnMessageClickListener
 * if one is set. Nickname taps open person info from the application's user cache. addMessage
 * appends new messages, skips a repeated entry notice from the same user among the last five, and
 * keeps at most 30 messages by dropping the oldest.
 */
package com.torrizo.hilolive.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.component.RoundBackgroundSpan;
import com.torrizo.hilolive.utils.AppUtils;
import com.torrizo.hilolive.utils.CommonUtils;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Receives a row click along with the message that bindMessage stored as that row's tag.
     */
    public interface OnMessageClickListener {
        void onMessageClick(View view, Protocol.CUserMessageNotify message);
    }

    private OnMessageClickListener listener = null;
    List<Protocol.CUserMessageNotify> messages;
    Activity activity;

    public MessageAdapter(List<Protocol.CUserMessageNotify> messages, Activity _activity) {
        this.messages = messages;
        this.activity = _activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessage((MessageViewHolder) holder, position);
    }

    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false);
        MessageViewHolder vh = new MessageViewHolder(v);
        // One adapter instance listens on every row; onClick recovers the message from the view's
        // tag instead of keeping it per holder.
        v.setOnClickListener(this);
        return vh;
    }

    public void bindMessage(MessageViewHolder holder, final int position) {
        Protocol.CUserMessageNotify chatMessage = messages.get(position);

        Context context = HiloLiveApplication.getInstance().getApplicationContext();

        // Set on every bind so a recycled row reports the message it currently shows, not an
        // earlier one.
        holder.itemView.setTag(chatMessage);
        // The gravity and typeface are reset on every bind because type 12 centers and bolds the
        // text and holders are recycled.
        holder.chatMessage.setGravity(Gravity.START);
        holder.chatMessage.setTypeface(Typeface.DEFAULT);
        // The bytes are decoded with the platform default charset.
        String message = new String(chatMessage.getMsginfo().toByteArray());

        if (chatMessage.getMsgtype() == 7) {
            holder.chatMessage.setText(message);
            holder.chatMessage.setTextColor(Color.parseColor("#fff000"));
        } else if (chatMessage.getMsgtype() == 12) {//系统消息
            holder.chatMessage.setText("官方提示:" + message);
            holder.chatMessage.setTextColor(Color.parseColor("#ff0000"));
            holder.chatMessage.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.chatMessage.setGravity(Gravity.CENTER_HORIZONTAL);

        } else {
            int level = chatMessage.getInfo().getLevel();
            // The padded badge covers span range 0 to stubName.length(); for level 12 it is "
            // Lv12   ", ten characters long.
            final String stubName = "   Lv" + level + "   ";
            final String nickName = CommonUtils.ellipsize(chatMessage.getInfo().getNickname().toStringUtf8(), 15, 0);
            // Layout is badge, space, nickname, space, body, two trailing spaces; the span offsets
            // below depend on this exact order.
            SpannableString strBuilder = new SpannableString(stubName + " " + nickName + " " + message + "  ");
            final int color = getLevelColor(level);
            int textColor = HiloLiveApplication.getInstance().getResources().getColor(R.color.white);
            // The badge gets a rounded background in the level color with white text, and a
            // separate 10sp size span over the same range.
            strBuilder.setSpan(new RoundBackgroundSpan(context, color, textColor), 0, stubName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            strBuilder.setSpan(new AbsoluteSizeSpan((int) AppUtils.spToPx(context, 10)), 0, stubName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            //设置用户名称色值
            int nameStart = strBuilder.toString().indexOf(nickName);
            // The name span starts at the first index of the nickname in the combined text; after
            // a ten-character badge and one space that is 11.
            int nameEnd = nameStart + nickName.length();
            strBuilder.setSpan(new ForegroundColorSpan(color), nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            //设置消息正文色值
            int contentColor = Color.parseColor("#ffffff");
            // Types 0 to 3 show the body in #ff2929 when the sender's protect flag is 1 and white
            // otherwise; types 4 and 9 use #ff1b70, type 6 uses #ffdf1e, and other types stay
            // white.
            if (chatMessage.getMsgtype() == 3 || chatMessage.getMsgtype() == 2) {
                contentColor = (chatMessage.getInfo().getProtect() == 1) ? Color.parseColor("#ff2929") : ContextCompat.getColor(HiloLiveApplication.getInstance(),R.color.white);
            } else if (chatMessage.getMsgtype() == 1 || chatMessage.getMsgtype() == 0) {
                contentColor = (chatMessage.getInfo().getProtect() == 1) ? Color.parseColor("#ff2929") : ContextCompat.getColor(HiloLiveApplication.getInstance(),R.color.white);
            } else if (chatMessage.getMsgtype() == 4) {
                contentColor = Color.parseColor("#ff1b70");
            }else if(chatMessage.getMsgtype() == 6){
                contentColor = Color.parseColor("#ffdf1e");
            }else if(chatMessage.getMsgtype() == 9){
                contentColor = Color.parseColor("#ff1b70");
            }

            // Body offset is badge length + 1 + nickname length + 1: a 10-character badge and a
            // 3-character name put the body at 15, so a 5-character body spans 15 to 20.
            int start = stubName.length() + 1 + nickName.length() + 1;
            int end = start + message.length();
            strBuilder.setSpan(new ForegroundColorSpan(contentColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // At click time the uid is read from the list by the bound position, looked up in the
            // application's userInfoById cache, and whatever that returns is passed to
            // showPersonInfo.
            strBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    int uid = messages.get(position).getInfo().getUid();
                    //查询缓存
                    Protocol.UserInfo userInfo = HiloLiveApplication.getInstance().userInfoById.get(uid);
                    CommonUtils.showPersonInfo(activity, userInfo);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Replaces ClickableSpan's default link look so the name keeps its level color
                    // and shows no underline.
                    ds.setColor(color);    // 设置文字颜色
                    ds.setUnderlineText(false);      // 设置下划线 : false 去掉下划线
                }
            }, nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what lets the TextView send taps to the ClickableSpan on the
            // nickname.
            holder.chatMessage.setMovementMethod(LinkMovementMethod.getInstance());
            holder.chatMessage.setText(strBuilder);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, row clicks do nothing.
        if (listener != null) {
            listener.onMessageClick(v, (Protocol.CUserMessageNotify) v.getTag());
        }
    }

    public void addMessage(Protocol.CUserMessageNotify message) {
        try {
            String nickName = message.getInfo().getNickname().toStringUtf8();
            Log.d("FUCKYOU", message.getMsginfo().toStringUtf8());
            Log.d("FUCKYOU", nickName + " "+activity.getString(R.string.room_login_room));
            // Only a message whose text equals one space followed by the room_login_room string is
            // checked for duplicates, and only when the list is not empty.
            if (messages.size() >= 1 && message.getMsginfo().toStringUtf8().equals(" "+activity.getString(R.string.room_login_room))) {
                // Scans at most the five newest entries, newest first: with 8 messages it checks
                // indices 7 down to 3, and i >= 0 stops the scan on shorter lists.
                for (int i = messages.size() - 1; i > messages.size() - 6 && i >= 0; i--) {
                    Protocol.CUserMessageNotify m = messages.get(i);
                    Log.d("FUCKYOU", "" + message.getInfo().getUid());
                    Log.d("FUCKYOU", "" + m.getInfo().getUid());
                    Log.d("FUCKYOU", "" + m.getMsginfo().toStringUtf8());
                    Log.d("FUCKYOU", "" + message.getMsginfo().toStringUtf8());
                    // Same uid and same text as a recent entry means the new notice is dropped and
                    // nothing is refreshed.
                    if (message.getInfo().getUid() == m.getInfo().getUid() && m.getMsginfo().toStringUtf8().equals(message.getMsginfo().toStringUtf8())) {
                        return;
                    }
                }
            }
            // At 30 or more messages the oldest is removed before adding, so a list of 30 is still
            // 30 after the add.
            if (messages.size() >= 30) {
                messages.remove(0);
            }
            messages.add(message);
            notifyDataSetChanged();
        } catch (Exception e) {
            // An exception raised before the add leaves the list unchanged; it is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Picks a color resource by level band and resolves it to a color value: level 52 falls in 50
     * to 54 and gets level_50_54. Levels outside 1 to 100, such as 0 or 120, keep the level_1_9
     * default.
     */
    private int getLevelColor(int level) {
        int color = R.color.level_1_9;
        if (level >= 1 && level <= 9) {
            color = R.color.level_1_9;
        } else if (level >= 10 && level <= 19) {
            color = R.color.level_10_19;
        } else if (level >= 20 && level <= 29) {
            color = R.color.level_20_29;
        } else if (level >= 30 && level <= 39) {
            color = R.color.level_30_39;
        } else if (level >= 40 && level <= 49) {
            color = R.color.level_40_49;
        } else if (level >= 50 && level <= 54) {
            color = R.color.level_50_54;
        } else if (level >= 55 && level <= 64) {
            color = R.color.level_55_64;
        } else if (level >= 65 && level <= 74) {
            color = R.color.level_65_74;
        } else if (level >= 75 && level <= 84) {
            color = R.color.level_75_84;
        } else if (level >= 85 && level <= 94) {
            color = R.color.level_85_94;
        } else if (level >= 95 && level <= 100) {
            color = R.color.level_95_100;
        }
        return HiloLiveApplication.getInstance().getResources().getColor(color);
    }

    /**
     * Returns the same list object the adapter renders; changes made through it appear only after
     * the adapter is notified.
     */
    public List<Protocol.CUserMessageNotify> getMessages() {
        return messages;
    }
}
