/*
 * Builds the rank dialog. onCreateView inflates the layout, reads the winner and loser lists from
 * the arguments, and gives each list two RecyclerViews: one adapter gets only the row count for
 * the numbers, the other gets the rows themselves. onStart, which runs after the view exists,
 * fixes the window at 300 by 360 dp in the middle of the screen. The close button only dismisses.
 */
package com.torrizo.hilolive.ui.customviews;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.adapter.GameChipLoseListAdapter;
import com.torrizo.hilolive.ui.adapter.GameChipNumListAdapter;
import com.torrizo.hilolive.ui.adapter.GameChipWinListAdapter;
import com.torrizo.hilolive.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The end-of-round ranking: the players who won and the players who lost, each row numbered.
 * Reads the lists from the arguments "userWin" and "userLose"; other arguments are not used.
 */
public class GameChipRankDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is null when the fragment is embedded rather than shown as a dialog, so the
        // title feature is only requested when a dialog exists. It is requested here because a
        // window feature must be set before the content view.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_game_chip_rank, container, false);
        List<Protocol.UserCHipResult> winners = readList("userWin");
        List<Protocol.UserCHipResult> losers = readList("userLose");
        showList(view, R.id.rank_win_num_list, new GameChipNumListAdapter(winners.size()));
        showList(view, R.id.rank_win_list, new GameChipWinListAdapter(winners));
        showList(view, R.id.rank_lose_num_list, new GameChipNumListAdapter(losers.size()));
        showList(view, R.id.rank_lose_list, new GameChipLoseListAdapter(losers));
        view.findViewById(R.id.rank_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized as the other game dialogs: the view was inflated without a parent.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // This runs after super.onStart(), where the dialog window is shown. A fragment used
        // without a dialog would fail on getDialog() here.
        params.height = AppUtils.dpToPx(getActivity(), 360);
        params.width = AppUtils.dpToPx(getActivity(), 300);
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
    }

    @SuppressWarnings("unchecked")
    private List<Protocol.UserCHipResult> readList(String key) {
        // Missing arguments or a missing key give an empty list, so the size() calls and adapters
        // above never see null. A stored value that is not a List throws ClassCastException.
        Object list = getArguments() == null ? null : getArguments().getSerializable(key);
        return list == null ? new ArrayList<Protocol.UserCHipResult>() : (List<Protocol.UserCHipResult>) list;
    }

    private void showList(View root, int id, RecyclerView.Adapter adapter) {
        RecyclerView list = (RecyclerView) root.findViewById(id);
        // Each RecyclerView gets its own LinearLayoutManager, because one manager instance cannot
        // serve two lists.
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
    }
}
