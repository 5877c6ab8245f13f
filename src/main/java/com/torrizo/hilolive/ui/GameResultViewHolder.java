/*
 * Holds the three text views of a game-result row, looked up once in the constructor so an adapter
 * can fill them without repeated lookups.
 */
package com.torrizo.hilolive.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrizo.hilolive.R;

public class GameResultViewHolder extends RecyclerView.ViewHolder{

    public TextView item1;
    public TextView item2;
    public TextView item3;

    public GameResultViewHolder(View itemView) {
        super(itemView);
        item1 = (TextView) itemView.findViewById(R.id.game_result_item_1);
        item2 = (TextView) itemView.findViewById(R.id.game_result_item_2);
        item3 = (TextView) itemView.findViewById(R.id.game_result_item_3);
    }
}
