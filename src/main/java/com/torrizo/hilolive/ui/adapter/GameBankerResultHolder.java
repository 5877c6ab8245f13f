/*
 * Caches the three text views of a game banker result row, found by id once when the holder is
 * built. The fields are package-private, so adapters in this package set them directly.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrizo.hilolive.R;

public class GameBankerResultHolder extends RecyclerView.ViewHolder {

    TextView juhaoText;
    TextView paixingText;   // 牌型
    TextView jiesuanText;   // 结算

    public GameBankerResultHolder(View itemView) {
        super(itemView);
        juhaoText = (TextView) itemView.findViewById(R.id.game_banker_result_juhao);
        paixingText = (TextView) itemView.findViewById(R.id.game_banker_result_paixing);
        jiesuanText = (TextView) itemView.findViewById(R.id.game_banker_result_jiesuan);
    }
}
