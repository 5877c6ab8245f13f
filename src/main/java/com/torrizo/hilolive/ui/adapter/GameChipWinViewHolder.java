/*
 * Holds the nickname and won-amount text views of one win-list row, looked up once by id when the
 * holder is built.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrizo.hilolive.R;

public class GameChipWinViewHolder extends RecyclerView.ViewHolder {

    TextView nicknameView;
    TextView winValueView;

    public GameChipWinViewHolder(View view) {
        super(view);

        nicknameView = (TextView) view.findViewById(R.id.user_nickname);
        winValueView = (TextView) view.findViewById(R.id.user_win_value);
    }

}
