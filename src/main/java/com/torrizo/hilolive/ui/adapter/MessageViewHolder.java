/*
 * Holds the single chat TextView of a message row, found by id once so MessageAdapter can restyle
 * and refill it on every bind.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrizo.hilolive.R;

public class MessageViewHolder extends RecyclerView.ViewHolder {
    TextView chatMessage;

    public MessageViewHolder(View view) {
        super(view);
        chatMessage = (TextView) view.findViewById(R.id.chat_message);
    }
}
