/*
 * Shows daily tasks as recycler rows with an icon, description, reward and progress, and lets the
 * user claim a finished task. createHolder stores the parent ViewGroup so that bindTask can read
 * localized strings from its context, so a holder must be created before any bind. Claiming marks
 * the task completed in the shared list and sends a task message when a channel exists. It then
 * redraws the list, broadcasts the button's window position and plays a sound.
 */
package com.torrizo.hilolive.ui.adapter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.databean.DailyTaskResult;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.TaskViewHolder;
import com.google.protobuf.MessageLite;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyTaskAdapter extends RecyclerView.Adapter {

    /**
     * Overwritten on each holder creation; bindTask only uses it to reach a Context for string
     * resources.
     */
    private ViewGroup parentGroup;
    private List<DailyTaskResult> tasks;
    private Map<Integer, Integer> cache = new HashMap<>();

    public DailyTaskAdapter(List<DailyTaskResult> tasks) {
        this.tasks = tasks;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTask((TaskViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TaskViewHolder createHolder(ViewGroup parent, int viewType) {
        parentGroup = parent;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_item, parent, false);
        return new TaskViewHolder(view);
    }

    public void bindTask(TaskViewHolder holder, int position) {
        try {
            final DailyTaskResult task = tasks.get(position);
            // Types 2, 6, 4 and 3 pick the share, follow, win and tip icons. Any other type sets
            // no icon, so a reused holder keeps its previous one.
            if (task.getType() == 2) {
                holder.iconImage.setImageResource(R.mipmap.icon_dailygoals_share);
            } else if (task.getType() == 6) {
                holder.iconImage.setImageResource(R.mipmap.icon_dailygoals_follow);
            } else if (task.getType() == 4) {
                holder.iconImage.setImageResource(R.mipmap.icon_dailygoals_win);
            } else if (task.getType() == 3) {
                holder.iconImage.setImageResource(R.mipmap.icon_dailygoals_tip);
            }

            holder.descText.setText(task.getDesc());

            // The label is the localized reward prefix, a full-width colon and the reward count.
            holder.diamondText.setText(parentGroup.getContext().getString(R.string.room_reward_diamond) + "：" + task.getReward());

            // Progress reads "progress/goal", e.g. 3 of 5 gives "3/5"; for a completed task the
            // else branch below replaces it with the done string.
            holder.progressText.setText(task.getProgress() + "/" + task.getGoal());

            // The claim button shows only when progress equals the goal exactly and completed is
            // not 1. E.g. progress 5, goal 5, completed 0 shows the button; completed 1 shows the
            // done text instead.
            if (task.getProgress() == task.getGoal() && task.getCompleted() != 1) {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setEnabled(true);
                holder.progressText.setVisibility(View.INVISIBLE);
            } else {
                holder.actionButton.setVisibility(View.INVISIBLE);
                holder.actionButton.setEnabled(false);
                holder.progressText.setVisibility(View.VISIBLE);
                if (task.getCompleted() == 1) {
                    holder.progressText.setText(parentGroup.getContext().getString(R.string.room_done));
                }
            }

            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking the task completed before the redraw makes this row rebind with the
                    // button hidden and the done text shown.
                    task.setCompleted(1);

                    if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                        MessageLite message = MessageBuilder.getInstance().buildTaskSendMessage(task.getType(), task.getGoal(), task.getReward(), task.getTaskId());
                        HiloLiveApplication.getInstance().sendMessage(message, false);
                    }

                    notifyDataSetChanged();

                    Intent intent = new Intent("DAILY_TASK_ANIMATE");
                    // getLocationInWindow fills the tapped button's window x and y. They travel as
                    // the "x" and "y" extras of a local DAILY_TASK_ANIMATE broadcast.
                    int[] l = {0, 0};
                    view.getLocationInWindow(l);
                    intent.putExtra("x", l[0]);
                    intent.putExtra("y", l[1]);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);

                    HiloLiveApplication.getInstance().playSound(R.raw.money, 0);
                }
            });
        } catch (Exception e) {
            // Any exception while binding, such as an out-of-range position, is printed, and the
            // row keeps whatever was set before it.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

}
