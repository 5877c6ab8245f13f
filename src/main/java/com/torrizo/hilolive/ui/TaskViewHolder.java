/*
 * Holds the views of one task row in a RecyclerView, looked up once in the constructor so binding
 * code can set the icon, texts and button directly.
 */
package com.torrizo.hilolive.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrizo.hilolive.R;

public class TaskViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconImage;
    public TextView descText;
    public TextView diamondText;
    public TextView progressText;
    public Button actionButton;

    /**
     * An id absent from the row layout leaves that field null.
     */
    public TaskViewHolder(View view) {
        super(view);
        descText = (TextView) view.findViewById(R.id.task_desc);
        iconImage = (ImageView) view.findViewById(R.id.ic_task);
        diamondText = (TextView) view.findViewById(R.id.task_diamond);
        progressText = (TextView) view.findViewById(R.id.task_progress);
        actionButton = (Button) view.findViewById(R.id.task_btn);
    }
}
