/*
 * Caches the three result images and two text views of a hilo result row, found by id when the
 * holder is built so a RecyclerView adapter can bind them directly.
 */
package com.torrizo.hilolive.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrizo.hilolive.R;

public class HiloResultViewHolder extends RecyclerView.ViewHolder{

    public ImageView resultImage1;
    public ImageView resultImage2;
    public ImageView resultImage3;
    public TextView resultNum;
    public TextView resultText;

    /**
     * Any of these ids missing from itemView's layout leaves the matching field null.
     */
    public HiloResultViewHolder(View itemView) {
        super(itemView);
        resultImage1 = (ImageView) itemView.findViewById(R.id.hilo_result_1);
        resultImage2 = (ImageView) itemView.findViewById(R.id.hilo_result_2);
        resultImage3 = (ImageView) itemView.findViewById(R.id.hilo_result_3);
        resultNum = (TextView) itemView.findViewById(R.id.hilo_result_num);
        resultText = (TextView) itemView.findViewById(R.id.hilo_result);
    }
}
