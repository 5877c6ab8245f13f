/*
 * Runs the bottom bar of a game room. It shows the user's diamond balance and a horizontal row of
 * chip values, and turns local broadcasts for chip-in, chip failure, game history and banker money
 * into UI updates and server messages. All shared state lives on the HiloLiveApplication
 * singleton: selfUserInfo holds the balance, currentRoomId and currentGameId pick what is sent and
 * which history dialog opens, and the diamond icon's window position is stored there. A chip-in
 * debits selfUserInfo at once, broadcasts BALANCE_CHANGE so balanceReceiver redraws, and then
 * sends the chip-in message; a CHIP_FAILED broadcast can add the value back. The receivers are
 * registered in onResume and removed in onPause, so they only act while the fragment is resumed.
 */
package com.torrizo.hilolive.ui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.databean.ChipItem;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.adapter.ChipNumListAdapter;
import com.torrizo.hilolive.ui.adapter.HiloResultAdapter;
import com.torrizo.hilolive.ui.adapter.SangGongResultListAdapter;
import com.torrizo.hilolive.utils.AppUtils;
import com.google.protobuf.MessageLite;

import java.util.ArrayList;
import java.util.List;

public class RoomButtomFragemnt extends Fragment{
    private TextView balanceText;
    private TextView billingText;
    private RecyclerView chipNumList;
    LinearLayoutManager chipLayoutManager;
    /**
     * Holds the chip selection; getChipNum2 supplies the value that each chip-in debits,
     * broadcasts and sends. It is built in onCreateView, which runs before onResume registers the
     * receivers that read it.
     */
    private ChipNumListAdapter chipAdapter;
    ImageView diamondIcon;
    ImageView gameHisButton;
    /**
     * Fires on each BALANCE_CHANGE, including the ones this fragment sends after a debit or
     * refund. It redraws the balance from selfUserInfo and rebinds the chip rows so they are drawn
     * again after the balance moves.
     */
    private BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(HiloLiveApplication.getInstance().selfUserInfo!=null){
                balanceText.setText(AppUtils.formatNumber(
                        HiloLiveApplication.getInstance().selfUserInfo.getDiamond()));
            }
            chipAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Handles USER_CHIP_IN_ACTION, whose extras carry the bet area and the tap's absolute
     * position. The whole body sits in a try, so a null selfUserInfo or any other failure is only
     * printed and that chip-in is dropped without a debit or a message.
     */
    private BroadcastReceiver chipInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // Skip the chip-in when the balance is too low and the adapter reports a reset
                if(HiloLiveApplication.getInstance().selfUserInfo.getDiamond()
                        - chipAdapter.getChipNum2() < 0&&chipAdapter.resetSelection()){
                    // Because && short-circuits, resetSelection is only called when the balance is
                    // short, and the shortfall is then checked again with whatever chip value the
                    // adapter now reports. Example: with 500 diamonds and a 1000 chip, if the
                    // reset leaves a 100 chip, 500 - 100 = 400 and the chip-in goes on with 100;
                    // if it is still short, nothing else happens.
                    if(HiloLiveApplication.getInstance().selfUserInfo.getDiamond()
                            - chipAdapter.getChipNum2() < 0){
                        return;
                    }
                }
                Log.d("currentView","mChipInReceiver");
                if(chipAdapter.getCurrentView()==null){
                    Log.d("currentView","is null");
                }else{
                    Log.d("currentView","is not null");
                }
                // Carries the chip value and the tap's coordinates on a CHIP_IN_CATION broadcast;
                // a missing coordinate extra becomes 0.
                Intent chipIntent = new Intent("CHIP_IN_CATION");
                chipIntent.putExtra("chipValue",chipAdapter.getChipNum2());
                chipIntent.putExtra("chipAbsoluteX",intent.getIntExtra("chipAbsoluteX",0));
                chipIntent.putExtra("chipAbsoluteY",intent.getIntExtra("chipAbsoluteY",0));
                // When currentGameId is 3, only the chip animation broadcast is suppressed. The
                // local debit and the server message below still happen.
                if(HiloLiveApplication.getInstance().currentGameId!=3){
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).
                            sendBroadcast(chipIntent);
                }

                // A missing chipArea extra sends area 0.
                int chipAreaNo = intent.getIntExtra("chipArea",0);
                Log.d("facebookissue","RoomButtomFragment");
                // Checked before the debit, so no diamonds are taken when there is no channel to
                // send the bet on.
                if(HiloLiveApplication.getInstance().getOrConnectChannel()==null){
                    return;
                }
                // The balance is debited locally before the server confirms the chip-in.
                // chipFailedReceiver adds the failed bet's chip_value back on CHIP_FAILED.
                HiloLiveApplication.getInstance().selfUserInfo=
                        HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(
                                HiloLiveApplication.getInstance().selfUserInfo.getDiamond()
                                        - chipAdapter.getChipNum2()
                        ).build();
                // balanceReceiver in this fragment picks this up and shows the reduced balance;
                // for example, 5000 diamonds minus a 1000 chip shows 4000.
                Intent balanceIntent = new Intent("BALANCE_CHANGE");
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).
                        sendBroadcast(balanceIntent);
                // The chip-in message is only sent when a channel is available; without one the
                // method returned above before the debit.
                if(HiloLiveApplication.getInstance().getOrConnectChannel()!=null){
                    // The message carries the current room, the current game, the bet area and the
                    // chip value, read once more from the adapter.
                    MessageLite message = MessageBuilder.getInstance().buildChipInMessage(HiloLiveApplication.getInstance().currentRoomId,
                            HiloLiveApplication.getInstance().currentGameId,chipAreaNo,chipAdapter.getChipNum2());
                    HiloLiveApplication.getInstance().sendMessage(message,true);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    /**
     * Builds the chip values offered in the bar, 100, 1000, 10000, 100000 and 1000000, each ten
     * times the one before, with a label and an icon; only the first is built with true.
     */
    private List<ChipItem> createChips(){
        List<ChipItem> chipsList = new ArrayList<>();
        chipsList.add(new ChipItem(100,"100", R.mipmap.icon_chip_0_normal,true));
        chipsList.add(new ChipItem(1000,"1k", R.mipmap.icon_chip_1_normal,false));
        chipsList.add(new ChipItem(10000,"10k", R.mipmap.icon_chip_2_normal,false));
        chipsList.add(new ChipItem(100000,"100K", R.mipmap.icon_chip_3_normal,false));
        chipsList.add(new ChipItem(1000000,"1000K", R.mipmap.icon_chip_4_normal,false));
        return chipsList;
    }

    private BroadcastReceiver gameHisReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reply arrives as a CGameResultRecodRes under the "res" extra; a missing extra
            // throws here because this receiver has no try.
            Protocol.CGameResultRecodRes res = (Protocol.CGameResultRecodRes)intent.getExtras().get("res");
            // SangGong (1) and Cow (4) show this reply in their own history dialog.
            if(1 == HiloLiveApplication.getInstance().currentGameId || 4 == HiloLiveApplication.getInstance().currentGameId) return;
            // Copies the records into a fresh list that the chosen adapter owns.
            List<Protocol.ResultRecord> result = new ArrayList<>();
            result.addAll(res.getRecordsList());
            // currentGameId picks the dialog. Values 1 and 4 both use SangGongResultListAdapter,
            // each with its own layout. Any other value uses the hilo layout with
            // HiloResultAdapter.
            if(1 == HiloLiveApplication.getInstance().currentGameId){
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
                final AlertDialog alertDialog;
                View mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_game_sanhua_his, null);
                mBuilder.setView(mView);
                alertDialog = mBuilder.create();
                alertDialog.show();
                // Sized after show(), once the dialog window exists: 370 dp tall by 260 dp wide,
                // centred.
                WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
                lp.height = AppUtils.dpToPx(getActivity(),370f);
                lp.width = AppUtils.dpToPx(getActivity(),260f);
                lp.gravity = Gravity.CENTER;
                alertDialog.getWindow().setAttributes(lp);
                RecyclerView gameHisList = (RecyclerView) mView.findViewById(R.id.game_his_list);
                SangGongResultListAdapter adapter = new SangGongResultListAdapter(result);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                gameHisList.setLayoutManager(linearLayoutManager);
                gameHisList.setAdapter(adapter);
                ImageView dialogCloseButton = (ImageView)mView.findViewById(R.id.dialog_game_his_close_btn);
                dialogCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }else if(4 == HiloLiveApplication.getInstance().currentGameId){
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
                final AlertDialog alertDialog;
                View mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_game_his, null);
                mBuilder.setView(mView);
                alertDialog = mBuilder.create();
                alertDialog.show();
                WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
                lp.height = AppUtils.dpToPx(getActivity(),370f);
                lp.width = AppUtils.dpToPx(getActivity(),260f);
                lp.gravity = Gravity.CENTER;
                alertDialog.getWindow().setAttributes(lp);
                RecyclerView gameHisList = (RecyclerView) mView.findViewById(R.id.game_his_list);
                SangGongResultListAdapter adapter = new SangGongResultListAdapter(result);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                gameHisList.setLayoutManager(linearLayoutManager);
                gameHisList.setAdapter(adapter);
                ImageView dialogCloseButton = (ImageView)mView.findViewById(R.id.dialog_game_his_close_btn);
                dialogCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }else{
                // This branch sets no window size, and any failure while building the dialog, such
                // as no activity being attached, is only printed.
                try {
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
                    final AlertDialog alertDialog;
                    View mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_game_hilo_his, null);
                    mBuilder.setView(mView);
                    alertDialog = mBuilder.create();
                    alertDialog.show();
                    RecyclerView gameHisList = (RecyclerView) mView.findViewById(R.id.game_hilo_his_list);
                    HiloResultAdapter adapter = new HiloResultAdapter(result);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                    gameHisList.setLayoutManager(linearLayoutManager);
                    gameHisList.setAdapter(adapter);
                    ImageView dialogCloseButton = (ImageView) mView.findViewById(R.id.dialog_game_his_close_btn);
                    dialogCloseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    };


    /**
     * On UPDATE_BANKER_MONEY, the ChipResult's total value is written into balanceText;
     * selfUserInfo is not changed, so the next BALANCE_CHANGE redraws from selfUserInfo again.
     */
    private BroadcastReceiver chipResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Protocol.ChipResult res = (Protocol.ChipResult)intent.getExtras().get("res");
            balanceText.setText(AppUtils.formatNumber(res.getTotalvalue()));
        }
    };
    /**
     * Handles CHIP_FAILED: chip status 1 and chip status 2 each show their own toast, and any
     * other status shows none.
     */
    private BroadcastReceiver chipFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Protocol.CUserChipInRes res = (Protocol.CUserChipInRes)intent.getExtras().get("res");
            if(res.getChipstatus()==1){
                AppUtils.showToast(context,"庄家金额不足");
            }else
            if(res.getChipstatus()==2){
                AppUtils.showToast(context,"您的金币不足");
            }
            // The refund runs for every chip status, including statuses other than 1 and 2, which
            // show no toast; it gives back the failed bet's own value, for the bets placed here
            // (Cow and SangGong refund their own).
            if(HiloLiveApplication.getInstance().currentGameId==2||HiloLiveApplication.getInstance().currentGameId==3)
            HiloLiveApplication.getInstance().selfUserInfo=
                    HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(
                            HiloLiveApplication.getInstance().selfUserInfo.getDiamond()
                                    + intent.getLongExtra("chip_value",0)
                    ).build();
            Intent balanceIntent = new Intent("BALANCE_CHANGE");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).
                    sendBroadcast(balanceIntent);
        }
    };

    /**
     * On a pre-recharge reply, first consumes a purchase through the in-app billing service at API
     * version 3. It then asks for a buy intent for an "inapp" product, with the reply's order id
     * as the developer payload, and launches it from the activity with request code 1001, so the
     * purchase result arrives in the activity's onActivityResult and not here.
     */
    private BroadcastReceiver billingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Billing","onReceive");
            Protocol.CUserPreRechargeRes res = (Protocol.CUserPreRechargeRes)intent.getExtras().get("res");
            try {
                String productId = "inapp:"+getActivity().getPackageName()+":android.test.purchased";
                int response = HiloLiveApplication.getInstance().billingService.consumePurchase(
                        3, getActivity().getPackageName(), productId);
                // 0 is the billing API's OK response; either way the flow goes on to request the
                // buy intent.
                if(response == 0){
                    Log.d("Billing","success");
                }else{
                    Log.d("Billing","fail");
                }
                Bundle buyIntentBundle = HiloLiveApplication.getInstance().billingService.getBuyIntent(3, getActivity().getPackageName(),
                        "android.test.purchased", "inapp", res.getOrderid());
                // The service returns the launch intent under the "BUY_INTENT" key of its bundle.
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(), 0, 0,
                        0);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }
            Log.d("Billing","yes");
        }
    };

    /**
     * Inflates the bar, wires the history and top-up buttons, and builds the chip list; every view
     * found here is later used by the receivers that onResume registers.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_roombottom,container,false);
        balanceText = (TextView)view.findViewById(R.id.sangsong_balance);
        gameHisButton=(ImageView)view.findViewById(R.id.game_his_btn);
        billingText = (TextView)view.findViewById(R.id.sangsong_billing);
        diamondIcon = (ImageView)view.findViewById(R.id.room_bottom_diamond);


        gameHisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the server for the result history of the current room and game; without a
                // channel the tap does nothing.
                if(HiloLiveApplication.getInstance().getOrConnectChannel()!=null) {
                    MessageLite message =
                            MessageBuilder.getInstance().buildGameResultMessage(HiloLiveApplication.getInstance().currentRoomId,
                                    HiloLiveApplication.getInstance().currentGameId);
                    HiloLiveApplication.getInstance().sendMessage(message,false);
                }
            }
        });
        billingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens PayActivityNew with its "tab" extra set to 0.
                Intent intent = new Intent(getActivity(), PayActivityNew.class);
                intent.putExtra("tab",0);
                startActivity(intent);
            }
        });
        // A zero balance is left unwritten here; onResume writes the balance for any non-null
        // selfUserInfo.
        if(HiloLiveApplication.getInstance().selfUserInfo!=null
                && HiloLiveApplication.getInstance().selfUserInfo.getDiamond()!=0){
            balanceText.setText(AppUtils.formatNumber(HiloLiveApplication.getInstance().selfUserInfo.getDiamond()));
        }
        chipNumList = (RecyclerView)view.findViewById(R.id.chip_num_list);
        chipNumList.setHasFixedSize(true);
        chipLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        chipNumList.setLayoutManager(chipLayoutManager);
        // The cast ties this fragment to VideoActivity as its host; any other host activity throws
        // ClassCastException here.
        chipAdapter = new ChipNumListAdapter((VideoActivity)getActivity(),createChips());
        chipNumList.setAdapter(chipAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(HiloLiveApplication.getInstance().selfUserInfo!=null
                && HiloLiveApplication.getInstance().selfUserInfo.getDiamond()!=0){
            balanceText.setText(AppUtils.formatNumber(HiloLiveApplication.getInstance().selfUserInfo.getDiamond()));
        }
        // Each of the five receivers below is paired with an unregister call in onPause, so each
        // resume registers it exactly once on the application's LocalBroadcastManager.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATE_BANKER_MONEY");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).
                registerReceiver(chipResultReceiver,intentFilter);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("BALANCE_CHANGE");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).
                registerReceiver(balanceReceiver,intentFilter2);
        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("USER_CHIP_IN_ACTION");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).
                registerReceiver(chipInReceiver,intentFilter3);
        IntentFilter intentFilter4 = new IntentFilter();
        intentFilter4.addAction("GAME_HIS");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).
                registerReceiver(gameHisReceiver,intentFilter4);

        IntentFilter intentFilter6 = new IntentFilter();
        intentFilter6.addAction("CHIP_FAILED");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).
                registerReceiver(chipFailedReceiver,intentFilter6);
        // Store where the diamond icon sits in the window
        int[] location = {0,0};
        diamondIcon.getLocationInWindow(location);

        // Published on the application object so code outside this fragment can read the icon's
        // window position.
        HiloLiveApplication.getInstance().diamondIconX = location[0];
        HiloLiveApplication.getInstance().diamondIconY = location[1];
        // Unlike the check at the top of this method, this also writes a zero balance, so the text
        // always matches selfUserInfo after a resume.
        if(HiloLiveApplication.getInstance().selfUserInfo!=null){
            balanceText.setText(AppUtils.formatNumber(
                    HiloLiveApplication.getInstance().selfUserInfo.getDiamond()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the same five receivers that onResume added, in the same manager, so no
        // broadcast reaches this fragment while it is paused.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).
                unregisterReceiver(chipResultReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).
                unregisterReceiver(balanceReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).
                unregisterReceiver(chipInReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).
                unregisterReceiver(gameHisReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).
                unregisterReceiver(chipFailedReceiver);
    }
}
