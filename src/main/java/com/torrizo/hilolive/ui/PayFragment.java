/*
 * Shows the current user's profile header and diamond balance above four collapsible lists of
 * recharge products. onResume registers two local broadcast receivers and, when a channel is
 * available, sends a recharge-list request. The GET_PAY_PRODUCT_ACTION broadcast carries the
 * response, whose products are stored in the application's chargeProducts map and sorted by pay
 * and channel id into the Google list and three MOL lists. The MOL lists are filled at once.
 * Google products first go through PriceLoadTask, which asks the billing service for their
 * details, saves price and currency to SharedPreferences and keeps only the products it returned.
 * BALANCE_CHANGE broadcasts update the balance text.
 */
package com.torrizo.hilolive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.protocol.Protocol.CUserRechargeListRes;
import com.torrizo.hilolive.protocol.Protocol.ChargeProduct;
import com.torrizo.hilolive.ui.adapter.ChargeProductAdapter;
import com.torrizo.hilolive.ui.adapter.ChargeProductAdapter2;
import com.torrizo.hilolive.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayFragment extends Fragment {

    /**
     * Reused across onCreateView calls, so views, adapters and listeners are created once.
     */
    View rootView;
    View headerView, molsmsHeader, molcashHeader, molpointHeader;
    RecyclerView googleList, molsmsList, molcashList, molpointList;
    /**
     * The Google list uses ChargeProductAdapter2; the three MOL lists share ChargeProductAdapter
     * and differ only by the channel string passed in.
     */
    ChargeProductAdapter2 googleAdapter;
    ChargeProductAdapter molsmsAdapter, molcashAdapter, molpointAdapter;
    LinearLayoutManager googleLayout, molsmsLayout, molcashLayout, molpointLayout;
    ImageView headerAvatar, sexIcon, foldIcon, molsmsFoldIcon, molcashFoldIcon, molpointFoldIcon;
    TextView nickNameView, levelView, balanceView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(rootView == null) {
            Protocol.UserInfo newUserInfo = HiloLiveApplication.getInstance().selfUserInfo;
            rootView = inflater.inflate(R.layout.fragment_pay, container, false);
            googleLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            googleAdapter = new ChargeProductAdapter2(new ArrayList<ChargeProduct>());
            molsmsLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            // Each MOL adapter gets a channel name; molpointAdapter is built with
            // MOL_CHANNEL_WALLET.
            molsmsAdapter = new ChargeProductAdapter(new ArrayList<ChargeProduct>(), getActivity(), "MOL_CHANNEL_SMS");
            molpointLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            molpointAdapter = new ChargeProductAdapter(new ArrayList<ChargeProduct>(), getActivity(), "MOL_CHANNEL_WALLET");
            molcashLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            molcashAdapter = new ChargeProductAdapter(new ArrayList<ChargeProduct>(), getActivity(), "MOL_CHANNEL_CASHCARD");
            googleList = (RecyclerView) rootView.findViewById(R.id.google_product_list);
            googleList.setLayoutManager(googleLayout);
            googleList.setAdapter(googleAdapter);
            molsmsList = (RecyclerView) rootView.findViewById(R.id.molsms_product_list);
            molsmsList.setLayoutManager(molsmsLayout);
            molsmsList.setAdapter(molsmsAdapter);
            molsmsHeader = rootView.findViewById(R.id.list_item_header_molsms);
            molsmsFoldIcon = (ImageView) rootView.findViewById(R.id.icon_fold_molsms);
            molcashList = (RecyclerView) rootView.findViewById(R.id.molcash_product_list);
            molcashList.setLayoutManager(molcashLayout);
            molcashList.setAdapter(molcashAdapter);
            molcashHeader = rootView.findViewById(R.id.list_item_header_molcash);
            molcashFoldIcon = (ImageView) rootView.findViewById(R.id.icon_fold_molcash);
            molpointList = (RecyclerView) rootView.findViewById(R.id.molpoint_product_list);
            molpointList.setLayoutManager(molpointLayout);
            molpointList.setAdapter(molpointAdapter);
            molpointHeader = rootView.findViewById(R.id.list_item_header_molpoint);
            molpointFoldIcon = (ImageView) rootView.findViewById(R.id.icon_fold_molpoint);
            headerAvatar = (ImageView) rootView.findViewById(R.id.pay_header);
            nickNameView = (TextView) rootView.findViewById(R.id.pay_nick_name);
            sexIcon = (ImageView) rootView.findViewById(R.id.pay_sex);
            levelView = (TextView) rootView.findViewById(R.id.pay_level);
            balanceView = (TextView) rootView.findViewById(R.id.pay_balance);
            headerView = rootView.findViewById(R.id.list_item_header);
            foldIcon = (ImageView)rootView.findViewById(R.id.icon_fold);
            // The nickname is a protobuf byte string decoded as UTF-8; setSelected(true) lets a
            // marquee-styled TextView scroll it.
            nickNameView.setText(newUserInfo.getNickname().toStringUtf8());
            nickNameView.setSelected(true);
            // Only sex value 1 shows the male icon; any other value, including 0, shows the female
            // icon.
            if (newUserInfo.getSex() == 1) {
                sexIcon.setImageResource(R.mipmap.icon_male);
            } else {
                sexIcon.setImageResource(R.mipmap.icon_female);
            }
            // The level is shown with a "Lv" prefix, e.g. level 5 gives "Lv5", on a background
            // chosen for that level.
            levelView.setText("Lv" + newUserInfo.getLevel());
            levelView.setBackgroundResource(AppUtils.getLevelBackground(newUserInfo.getLevel()));
            AppUtils.loadAvatar(HiloLiveApplication.getInstance(), headerAvatar, newUserInfo.getSmallurl(), R.drawable.face);
            // Starts from the cached diamond count; balanceReceiver replaces it later.
            balanceView.setText("" + HiloLiveApplication.getInstance().selfUserInfo.getDiamond());
            final ImageButton backBtn = (ImageButton) rootView.findViewById(R.id.pay_back_btn);
            backBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            // Every section starts collapsed, with the arrow-up icon paired with a hidden list.
            foldIcon.setImageResource(R.mipmap.icon_arrow_up);
            molsmsFoldIcon.setImageResource(R.mipmap.icon_arrow_up);
            molpointFoldIcon.setImageResource(R.mipmap.icon_arrow_up);
            molcashFoldIcon.setImageResource(R.mipmap.icon_arrow_up);
            googleList.setVisibility(View.GONE);
            molsmsList.setVisibility(View.GONE);
            molpointList.setVisibility(View.GONE);
            molcashList.setVisibility(View.GONE);

            // Each header toggles its own list: a visible list is hidden with arrow-up, and a
            // hidden one is shown with arrow-down. The three MOL headers below follow the same
            // pattern.
            headerView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (googleList.getVisibility() == View.VISIBLE) {
                        foldIcon.setImageResource(R.mipmap.icon_arrow_up);
                        googleList.setVisibility(View.GONE);
                    } else {
                        foldIcon.setImageResource(R.mipmap.icon_arrow_down);
                        googleList.setVisibility(View.VISIBLE);
                    }
                }
            });
            molsmsHeader.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (molsmsList.getVisibility() == View.VISIBLE) {
                        molsmsFoldIcon.setImageResource(R.mipmap.icon_arrow_up);
                        molsmsList.setVisibility(View.GONE);
                    } else {
                        molsmsFoldIcon.setImageResource(R.mipmap.icon_arrow_down);
                        molsmsList.setVisibility(View.VISIBLE);
                    }
                }
            });
            molpointHeader.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (molpointList.getVisibility() == View.VISIBLE) {
                        molpointFoldIcon.setImageResource(R.mipmap.icon_arrow_up);
                        molpointList.setVisibility(View.GONE);
                    } else {
                        molpointFoldIcon.setImageResource(R.mipmap.icon_arrow_down);
                        molpointList.setVisibility(View.VISIBLE);
                    }
                }
            });
            molcashHeader.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (molcashList.getVisibility() == View.VISIBLE) {
                        molcashFoldIcon.setImageResource(R.mipmap.icon_arrow_up);
                        molcashList.setVisibility(View.GONE);
                    } else {
                        molcashFoldIcon.setImageResource(R.mipmap.icon_arrow_down);
                        molcashList.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter pushMsgFilter = new IntentFilter();
        // Both receivers are registered here and removed in onPause, so broadcasts only reach the
        // fragment while it is resumed.
        pushMsgFilter.addAction("GET_PAY_PRODUCT_ACTION");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(this.productListReceiver, pushMsgFilter);
        IntentFilter balanceFilter = new IntentFilter();
        balanceFilter.addAction("BALANCE_CHANGE");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(this.balanceReceiver, balanceFilter);
        // The product request is sent on every resume when a channel is obtained; its answer
        // arrives through productListReceiver.
        if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildRechargeListMessage(), false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(this.productListReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(this.balanceReceiver);
    }

    private BroadcastReceiver productListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The application-wide map is emptied before refilling, so products missing from this
            // response are dropped from it.
            HiloLiveApplication.getInstance().chargeProducts.clear();
            // The response object is read from the "res" extra and cast to CUserRechargeListRes.
            CUserRechargeListRes res = (CUserRechargeListRes) intent.getExtras().get("res");
            List<ChargeProduct> productList = res.getProductsList();
            Log.d("look here", "product list size "+productList.size());
            List<ChargeProduct> googlePayProduct = new ArrayList<ChargeProduct>();
            List<ChargeProduct> molsmsProduct = new ArrayList<ChargeProduct>();
            List<ChargeProduct> molpointProduct = new ArrayList<ChargeProduct>();
            List<ChargeProduct> molcashProduct = new ArrayList<ChargeProduct>();
            // Every product goes into the map keyed by product id; a repeated id overwrites the
            // map entry but is still added to its list again.
            for(ChargeProduct product : productList) {
                HiloLiveApplication.getInstance().chargeProducts.put(product.getProductid(), product);
                // Pay id 1 goes to the Google list only when billingService is set; otherwise the
                // product stays only in the map.
                if(product.getPayid() == 1 && HiloLiveApplication.getInstance().billingService != null) {
                    googlePayProduct.add(product);
                }
                else if (product.getPayid() == 3) {
                    if(product.getChannelid() == 1) {
                        molsmsProduct.add(product);
                    }
                    else if(product.getChannelid() == 2) {
                        molpointProduct.add(product);
                    }
                    else  if(product.getChannelid() == 3) {
                        molcashProduct.add(product);
                    }
                }
            }
            Log.d("look here", " google pay size "+googlePayProduct.size()+" molsms size "+molsmsProduct.size() + " molpoint " +molpointProduct.size()+" molcash "+molcashProduct.size());
            // Google products need a billing call, so they load off the main thread; a new task
            // runs for each broadcast.
            PriceLoadTask loadTask = new PriceLoadTask();
            loadTask.execute(googlePayProduct);
            // MOL products need no price lookup and replace their lists at once.
            molsmsAdapter.setProducts(molsmsProduct);
            molpointAdapter.setProducts(molpointProduct);
            molcashAdapter.setProducts(molcashProduct);
        }
    };

    private BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An empty or missing "diamond" extra falls back to the cached user info.
            String diamond = intent.getStringExtra("diamond");
            if(diamond != null && !diamond.equals("")) {
                balanceView.setText(diamond);
            }
            else {
                balanceView.setText(""+HiloLiveApplication.getInstance().selfUserInfo.getDiamond());
            }
        }
    };

    // Queries Google Play for the product prices and keeps only the products it knows
    class PriceLoadTask extends AsyncTask {
        /**
         * Runs on a background thread, so the billing call and preference write stay off the main
         * thread.
         */
        protected Object doInBackground(Object[] params) {
            List<ChargeProduct> list = (List<ChargeProduct>) params[0];
            list = loadPrices(list);
            return list;
        }

        /**
         * Runs on the main thread, where the adapter may be changed.
         */
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            List<ChargeProduct> list = (List<ChargeProduct>)result;
            applyProducts(list);
        }

        /**
         * Returns the input products that the billing service knows, in the order of its details
         * list, or an empty list on any non-zero response or caught exception.
         */
        protected List<ChargeProduct> loadPrices(List<ChargeProduct> list) {
            List<ChargeProduct> returnProducts;
            ArrayList<String> skuList = new ArrayList<String>();
            // The numeric product id is the SKU, e.g. product 101 becomes "101".
            for(ChargeProduct product : list) {
                skuList.add(product.getProductid()+"");
            }
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            try {
                // Uses billing API version 3 for in-app items; a null billingService throws a
                // NullPointerException here, caught below.
                Bundle skuDetails = HiloLiveApplication.getInstance().billingService
                        .getSkuDetails(3, HiloLiveApplication.getInstance().getPackageName(), "inapp", querySkus);
                int response = skuDetails.getInt("RESPONSE_CODE");
                // Response code 0 means success; any other code falls through to the empty list.
                if (response == 0) {
                    ArrayList<String> responseList
                            = skuDetails.getStringArrayList("DETAILS_LIST");
                    returnProducts = new ArrayList<ChargeProduct>();
                    // A NullPointerException from getActivity() after detach is also caught below.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("GOOGLE_PRODUCT", Context.MODE_PRIVATE).edit();
                    for (String thisResponse : responseList) {
                        JSONObject object = new JSONObject(thisResponse);
                        // Keys join the SKU with a suffix, e.g. "101price" holds micros (1990000
                        // is 1.99) and "101currency" holds the ISO currency code.
                        editor.putLong(object.getString("productId") + "price", object.getLong("price_amount_micros"));
                        editor.putString(object.getString("productId") + "currency", object.getString("price_currency_code"));
                        for (ChargeProduct product : list) {
                            // The returned SKU is parsed back to int to find its product; the
                            // first match wins.
                            if (product.getProductid() == Integer.parseInt(object.getString("productId"))) {
                                returnProducts.add(product);
                                break;
                            }
                        }
                    }
                    // commit() writes synchronously, which is acceptable on this background
                    // thread.
                    editor.commit();
                    return returnProducts;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Failure yields an empty list, so applyProducts clears the Google list instead of
            // keeping older entries.
            returnProducts = new ArrayList<ChargeProduct>();
            return returnProducts;
        }

        protected void applyProducts(List<ChargeProduct> list) {
            // Replaces the Google adapter's products with the filtered list.
            googleAdapter.setProducts(list);
        }
    }
}
