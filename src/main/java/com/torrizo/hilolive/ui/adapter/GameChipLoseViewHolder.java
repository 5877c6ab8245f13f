/*
 * Holds the nickname and lost-amount text views of one lose-list row, looked up once so that
 * binding doesn't search the view tree.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrizo.hilolive.R;

public class GameChipLoseViewHolder extends RecyclerView.ViewHolder {

    TextView nicknameView;
    TextView loseValueView;

    public GameChipLoseViewHolder(View view) {
        super(view);

        nicknameView = (TextView) view.findViewById(R.id.user_nickname);
        loseValueView = (TextView) view.findViewById(R.id.user_lose_value);
    }


}
