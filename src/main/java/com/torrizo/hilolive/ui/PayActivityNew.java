/*
 * Shows the recharge products and the user's balance, and sends the chosen product through one of
 * two pay rows (wx and alipay), each tied to a pay id the server allows. productReceiver delivers
 * the product list and the allowed ids, refreshPayMethods picks one id per row, showPayDialog
 * records selectedProduct, and onClick dispatches on the row's id to a starter. Each starter
 * fetches order parameters from chargeUrl, stores orderNo and hands the order to a pay SDK, a web
 * page or a redirect chain. savePendingOrder and confirmOrder then ask the server to credit the
 * order; they are triggered by SDK callbacks, by request code 99 in onActivityResult, or by the
 * payState steps in onResume. Orders for pay ids 1 and 3 take a separate path through
 * billingReceiver and end in the MolWebView dialog or in onActivityResult with request code 1001.
 */
package com.torrizo.hilolive.ui;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.PayHistoryActivity;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.dao.PayOrderDao;
import com.torrizo.hilolive.databean.PayOrder;
import com.torrizo.hilolive.net.HttpUtil;
import com.torrizo.hilolive.net.RequestQueueHolder;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.adapter.PaySelectAdapter;
import com.torrizo.hilolive.utils.AppUtils;
import com.torrizo.hilolive.utils.CommonUtils;
import com.torrizo.hilolive.utils.ToastUtils;
import com.sj.pay.sdk.app.callback.InitCallback;
import com.sj.pay.sdk.app.callback.PayCallback;
import com.sj.pay.sdk.app.common.constant.PayWay;
import com.sj.pay.sdk.api.PayManager;
import com.third.wa5.sdk.WaSdk;
import com.jalbenex.seaplus.base.sdk.impl.MolWebView;
import com.jalbenex.seaplus.easypay.EasyPayHandler;
import com.third.wa5.sdk.WaSdkCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the mask and both pay rows, which initViews wires to this
 * activity.
 */
public class PayActivityNew extends AppCompatActivity implements View.OnClickListener {
    ImageButton backButton;
    TextView chargeListText, expText, diamondText;
    RecyclerView chargeSelectList;
    PaySelectAdapter chargeAdapter;
    LinearLayoutManager layoutManager;
    /**
     * Order id of the payment in progress. Each starter writes it from its server answer, and
     * savePendingOrder and confirmOrder read it; starting a new payment overwrites it.
     */
    String orderNo;
    LinearLayout maskLayout, payDialog;
    RelativeLayout alipayLayout, wxpayLayout;
    TextView payMoneyText, buyDiamondText;
    Dialog loadingDialog;
    Protocol.ChargeProduct selectedProduct;
    /**
     * Pay ids the server allows for the alipay row, each keyed by itself. It stays null until the
     * first product list arrives.
     */
    Map<Integer, Integer> alipayPayIdMap;
    Map<Integer, Integer> wxPayIdMap = null;
    /**
     * Pay id used by the wx row. A value of 0 means no usable id, and refreshPayMethods then hides
     * the row.
     */
    int wxPayId = 0;
    /**
     * Steps of a web payment. It is 1 once a pay page has been opened, -1 after the first onResume
     * that follows, and 0 otherwise; onResume and onActivityResult read it to decide when to check
     * the order.
     */
    int payState = 0;
    int alipayPayId = 0;
    /**
     * Set to the row's pay id after each dispatch in onClick.
     */
    int lastPayId;
    /**
     * 1 when the wx row was tapped and 2 for the alipay row. It selects the pay id that
     * savePendingOrder and removeCurrentPayId use, and it is sent as typeId.
     */
    int payType;

    /**
     * Base url for placing and confirming orders, copied from the application in initViews. When
     * it is empty, confirmOrder and the row dispatch in onClick (other than wx id 1) send nothing.
     */
    String chargeUrl = null;
    /**
     * Registered in onStart for GET_PAY_PRODUCT_ACTION. Each broadcast carries the server's
     * product list and allowed pay ids under the extra "res".
     */
    private BroadcastReceiver productReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The shared product table is rebuilt from scratch, so products missing from this
            // answer drop out; productOfOrder reads this table.
            HiloLiveApplication.getInstance().chargeProducts.clear();
            Protocol.CUserRechargeListRes res = (Protocol.CUserRechargeListRes) intent.getExtras().get("res");
            List<Protocol.ChargeProduct> list = res.getProductsList();
            List<Integer> payIds = res.getPayidsList();
            // Both maps are replaced on every list and hold the same ids, so removeCurrentPayId on
            // one row leaves the other row's ids intact. With an empty id list both maps stay
            // empty, both rows end hidden, and showPayDialog refuses to open.
            wxPayIdMap = new HashMap<>();
            alipayPayIdMap = new HashMap<>();

            if (payIds != null && payIds.size() > 0) {
                for (int i = 0; i < payIds.size(); i++) {
                    wxPayIdMap.put(payIds.get(i), payIds.get(i));
                    alipayPayIdMap.put(payIds.get(i), payIds.get(i));
                    Log.e("rrt", "map payid: " + payIds.get(i));
                }

            }
            // The row ids are chosen before the adapter receives the list.
            refreshPayMethods();
            for (Protocol.ChargeProduct it : list) {
                HiloLiveApplication.getInstance().chargeProducts.put(it.getProductid(), it);
            }
            chargeAdapter.setProducts(list);
        }
    };

    // Picks the first pay id the server offers for each channel and hides channels without one.
    public void refreshPayMethods() {
        // Ids are tried in a fixed order per row: wx tries 1, 4, 5, 6, 8 and alipay tries 3, 4, 5,
        // 7, 8. Each later check fills a row only while its id is still 0, so ids [4, 7] give wx 4
        // and alipay 4, and [6, 7] give 6 and 7. A non-zero id left from an earlier call is kept
        // unless 1 (wx) or 3 (alipay) is present, because those two overwrite it.
        if (wxPayIdMap.get(1) != null) {
            wxPayId = 1;
        }

        if (alipayPayIdMap.get(3) != null) {
            alipayPayId = 3;
        }

        if (wxPayIdMap.get(4) != null && wxPayId == 0) {
            wxPayId = 4;
        }

        if (alipayPayIdMap.get(4) != null && alipayPayId == 0) {
            alipayPayId = 4;
        }

        if (wxPayIdMap.get(5) != null && wxPayId == 0) {
            wxPayId = 5;
        }
        if (alipayPayIdMap.get(5) != null && alipayPayId == 0) {
            alipayPayId = 5;
        }

        if (wxPayIdMap.get(6) != null && wxPayId == 0) {
            wxPayId = 6;
        }

        if (alipayPayIdMap.get(7) != null && alipayPayId == 0) {
            alipayPayId = 7;
        }

        if (wxPayIdMap.get(8) != null && wxPayId == 0) {
            wxPayId = 8;
        }
        if (alipayPayIdMap.get(8) != null && alipayPayId == 0) {
            alipayPayId = 8;
        }
        Log.e("rrt", "wxPayId:" + wxPayId);
        Log.e("rrt", "zfbPayId:" + alipayPayId);

        // Rows are only hidden here, never shown again.
        if (wxPayId == 0) {
            wxpayLayout.setVisibility(View.GONE);
        }

        if (alipayPayId == 0) {
            alipayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the pay id the current row last used and lets refreshPayMethods pick the next one in
     * its order. For example, a wx map {4, 8} with wxPayId 4 becomes {8} with wxPayId 8. payType 1
     * selects the wx row and any other value the alipay row. The retry button in showRetryDialog
     * calls this.
     */
    public void removeCurrentPayId() {
        if (payType == 1) {
            if (wxPayIdMap != null) {
                wxPayIdMap.remove(wxPayId);
                wxPayId = 0;
                refreshPayMethods();
            }

        } else {
            if (alipayPayIdMap != null) {
                alipayPayIdMap.remove(alipayPayId);
                alipayPayId = 0;
                refreshPayMethods();
            }
        }
    }


    /**
     * Registered for START_TO_CHARGE only between onResume and onPause. The extra "res" holds the
     * server's pre-recharge answer, including the order id.
     */
    private BroadcastReceiver billingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Billing", "onReceive");
            // An order made by PayFragment is paid on MOL's page (pay id 3) or through Google Play billing (pay id 1).
            Protocol.CUserPreRechargeRes res = (Protocol.CUserPreRechargeRes) intent.getExtras().get("res");
            Protocol.ChargeProduct product = productOfOrder(res.getOrderid());
            if (product != null && product.getPayid() == 3) {
                showMolPage(product, res.getOrderid());
            } else if (product != null && product.getPayid() == 1) {
                // Consumes a token built from the package name and the static test item first,
                // because an item that is still owned cannot be bought again; API version 3 is
                // used for both calls.
                try {
                    String productId = "inapp:" + getPackageName() + ":android.test.purchased";
                    int response = HiloLiveApplication.getInstance().billingService.consumePurchase(3, getPackageName(), productId);
                    Log.d("Billing", response == 0 ? "success" : "fail");
                    // The order id is passed as the developer payload. It comes back inside
                    // INAPP_PURCHASE_DATA, which lets onActivityResult find the product again.
                    Bundle buyIntentBundle = HiloLiveApplication.getInstance().billingService.getBuyIntent(3, getPackageName(),
                            "android.test.purchased", "inapp", res.getOrderid());
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // Request code 1001 routes the result to the billing branch of
                    // onActivityResult. Any failure here, such as an unbound service or a null
                    // bundle, is only printed.
                    startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    };

    // The product that PayFragment's adapter recorded for an order id, or null.
    private Protocol.ChargeProduct productOfOrder(String orderId) {
        // Does two lookups: order id to product id in productIdByOrder, then product id to product
        // in chargeProducts, which productReceiver rebuilds. A miss in either map gives null, and
        // the callers then do nothing.
        Integer pid = HiloLiveApplication.getInstance().productIdByOrder.get(orderId);
        return pid == null ? null : HiloLiveApplication.getInstance().chargeProducts.get(pid);
    }

    /**
     * Presenter for MolWebView's page messages; it is paused and resumed together with the
     * activity.
     */
    EasyPayHandler easyPayHandler = new EasyPayHandler();

    // Opens MOL's pay page for the order; its JS messages go to the easy2pay handler.
    public void showMolPage(Protocol.ChargeProduct product, String orderId) {
        MolWebView molView = new MolWebView(this);
        molView.setMolWebViewPresenter(easyPayHandler);
        // The session key is Base64-encoded without line breaks and then URL-encoded, because
        // Base64 output can contain +, / and =, which would otherwise change the query. The pay id
        // is fixed at 3 here.
        molView.loadUrl(chargeUrl + "?cookie=" + Uri.encode(Base64.encodeToString(HiloLiveApplication.getInstance().sessionKey.toByteArray(), Base64.NO_WRAP)) + "&uid=" + HiloLiveApplication.getInstance().selfUid
                + "&productId=" + product.getProductid() + "&payId=3&orderId=" + orderId + "&payType=1&os=1");
        // The web view is shown inside a plain Dialog over the product list.
        Dialog molDialog = new Dialog(this);
        molDialog.setContentView(molView);
        molDialog.show();
    }

    // Pay ids 1 (Google Play) and 3 (MOL) are served by PayFragment.
    public void showPayFragment() {
        // The binding is made on the application, so it does not depend on this activity's
        // lifetime; billingReceiver later calls billingService on the same application object.
        HiloLiveApplication.getInstance().bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                HiloLiveApplication.getInstance().billingConnection, Context.BIND_AUTO_CREATE);
        // The fragment covers the activity content and goes on the back stack, so Back removes it
        // and returns to the product list.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PayFragment()).addToBackStack(null).commit();
    }

    /**
     * Handles only messages with what == 1, whose obj must be a map of result fields that
     * PayResult parses. Only a resultStatus of "9000" counts as success and passes the result text
     * to notifyServerOrder. A missing status is null and falls into the failure toast.
     */
    private Handler alipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    Log.d("zhifubao", "handleMessage+订单处理结果: " + msg.obj.toString());
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    Log.d("zhifubao", "handleMessage: " + payResult.toString());
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayActivityNew.this, "支付成功", Toast.LENGTH_SHORT).show();
                        notifyServerOrder(resultInfo);
                    } else {
                        Toast.makeText(PayActivityNew.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    };

    /**
     * Posts the pay result, which must parse as a JSON object, to a fixed callback host with the
     * session cookie; result text that does not parse sends nothing. If the answer has a non-empty
     * diamond field, its value rides along in a BALANCE_CHANGE broadcast. The broadcast is sent
     * even when the field is missing, and request errors are ignored.
     */
    private void notifyServerOrder(String resultInfo) {
        String url = "http://203.0.113.10/recharege_callback/updateNotify.php?cookie=" +
                Uri.encode(Base64.encodeToString(HiloLiveApplication.getInstance().sessionKey.toByteArray(), Base64.NO_WRAP));
        try {
            JSONObject param = new JSONObject(resultInfo);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("zhifubao", "onResponse:自己服务器反馈 " + response.toString());
                    String diamond = "";
                    try {
                        diamond = response.getString("diamond");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent("BALANCE_CHANGE");
                    if (diamond != null && !diamond.equals(""))
                        intent.putExtra("diamond", diamond);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }

            };
            RequestQueueHolder.getRequestQueue().add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Kept in a field so that the button listeners in showRetryDialog, which are created before
     * create(), can dismiss the dialog.
     */
    AlertDialog exceptionDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are set up first because later callbacks write to them. The pay SDK is
        // initialised once per creation, and only a failure is reported, with a warning toast.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_new);
        this.initViews();
        PayManager.getInstance().initSdk(PayActivityNew.this, new InitCallback() {
            @Override
            public void onSuccess(Bundle bundle) {

            }

            @Override
            public void onFailure(int wRetcode, String message) {
                ToastUtils.show("有氧支付初始化失败", R.mipmap.toast_icon_warning);
            }
        });

    }

    private void initViews() {
        Protocol.UserInfo currUserInfo = HiloLiveApplication.getInstance().selfUserInfo;
        backButton = (ImageButton) findViewById(R.id.pay_activity_back_btn);
        chargeListText = (TextView) findViewById(R.id.pay_activity_charge_list);
        expText = (TextView) findViewById(R.id.tv_pay_exp);
        diamondText = (TextView) findViewById(R.id.tv_pay_diamond);
        maskLayout = (LinearLayout) findViewById(R.id.mask);
        payDialog = (LinearLayout) findViewById(R.id.pay_dialog);
        payMoneyText = (TextView) findViewById(R.id.pay_money);
        buyDiamondText = (TextView) findViewById(R.id.buy_diamond);

        alipayLayout = (RelativeLayout) findViewById(R.id.alipay);
        wxpayLayout = (RelativeLayout) findViewById(R.id.wxpay);

        alipayLayout.setOnClickListener(this);
        wxpayLayout.setOnClickListener(this);
        maskLayout.setOnClickListener(this);
        // Read once here; a payUrl change on the application after creation is not picked up.
        chargeUrl = HiloLiveApplication.getInstance().payUrl;

        // Created once and shared: the order checks show it, and confirmation answers, check
        // failures and onDestroy dismiss it.
        loadingDialog = CommonUtils.createLoadingDialog(PayActivityNew.this);

        // Shows the cached balance until a confirmation answer updates these views.
        expText.setText(currUserInfo.getExp() + "");
        diamondText.setText(AppUtils.formatNumber(currUserInfo.getDiamond()));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        chargeListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayActivityNew.this, PayHistoryActivity.class);
                startActivity(intent);
            }
        });

        chargeSelectList = (RecyclerView) findViewById(R.id.charge_select_list);

        layoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        // The adapter starts empty and is filled by productReceiver.
        chargeAdapter = new PaySelectAdapter(new ArrayList<Protocol.ChargeProduct>(), this, "MOL_CHANNEL_CASHCARD");
        chargeSelectList.setLayoutManager(layoutManager);
        chargeSelectList.setAdapter(chargeAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("rrt", "onResume");

        Log.e("rrt", "mode=" + payState);
        IntentFilter intentFilterCharge = new IntentFilter();
        intentFilterCharge.addAction("START_TO_CHARGE");
        // billingReceiver is registered for the foreground span only and removed again in onPause.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(billingReceiver, intentFilterCharge);
        easyPayHandler.resume();

        // Requests the product list on every resume while a channel is available; the answer
        // arrives later through productReceiver.
        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null)
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildRechargeListMessage(), false);

        // Two-step wait after a web payment. The first resume after payState became 1 only moves
        // it to -1, and the next resume checks the order and resets it to 0. onActivityResult runs
        // before onResume, so on return it still sees payState 1.
        if (payState == 1) {
            payState = -1;

        } else if (payState == -1) {
            loadingDialog.show();
            savePendingOrder();
            payState = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        easyPayHandler.pause();
        // Both receivers are removed here. productReceiver is registered again in onStart and
        // billingReceiver in onResume.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(billingReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(productReceiver);
    }

    @Override
    public void onClick(View v) {
        // Common query prefix of the encoded session key and the uid. Each row then appends the
        // product, the pay id, typeId and the fixed payType=1 and os=1, for example
        // ...&uid=7&productId=12&payId=8&typeId=2&payType=1&os=1 for the alipay row with pay id 8.
        String payUrl = chargeUrl + "?cookie=" + Uri.encode(Base64.encodeToString(HiloLiveApplication.getInstance().sessionKey.toByteArray(), Base64.NO_WRAP)) + "&uid=" + HiloLiveApplication.getInstance().selfUid;
        switch (v.getId()) {
            case R.id.mask:
                // Passing 0 closes the sheet without starting any order check.
                hidePayDialogThen(0);
                break;

            case R.id.alipay:
                // selectedProduct must already be set by showPayDialog, because the url reads its
                // product id. payState is reset to 0 so that an older web payment does not trigger
                // a check.
                payType = 2;
                payState = 0;
                hidePayDialog();
                if (!TextUtils.isEmpty(chargeUrl)) {
                    payUrl = payUrl + "&productId=" + selectedProduct.getProductid() + "&payId=" + alipayPayId + "&typeId=" + payType + "&payType=1&os=1";
                    // Dispatches on the chosen id: 4 goes to the web redirect, 7 to the form page,
                    // 8 to the pay SDK on its alipay channel and 3 to PayFragment. Other ids start
                    // nothing but are still recorded in lastPayId.
                    if (alipayPayId == 4) {
                        startWxH5Pay(payUrl);
                    } else if (alipayPayId == 7) {
                        startWanmeiPay(payUrl);
                    } else if (alipayPayId == 8) {
                        startSdkPay(payUrl, 1);

                    } else if (alipayPayId == 3) {
                        showPayFragment();
                    }
                    lastPayId = alipayPayId;
                }
                break;
            case R.id.wxpay:
                payType = 1;
                payState = 0;
                hidePayDialog();
                // Id 1 goes to PayFragment before the installed-app check, so it works without
                // that app.
                if (wxPayId == 1) {
                    showPayFragment();
                    return;
                }

                // The remaining wx ids need the app of this package. Without it only a toast is
                // shown, and payType stays 1.
                if (!AppUtils.isPackageInstalled(HiloLiveApplication.getInstance(), "com.tencent.mm")) {
                    Toast.makeText(PayActivityNew.this, "请先安装微信！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!TextUtils.isEmpty(chargeUrl)) {
                    payUrl = payUrl + "&productId=" + selectedProduct.getProductid() + "&payId=" + wxPayId + "&typeId=" + payType + "&payType=1&os=1";
                    // Dispatches on the chosen id: 4 goes to startWxPay, 6 to startThirdPartyPay
                    // and 8 to the pay SDK on its wx channel.
                    if (wxPayId == 4) {
                        startWxPay(payUrl);
                    } else if (wxPayId == 6) {
                        startThirdPartyPay(payUrl);


                    } else if (wxPayId == 8) {
                        startSdkPay(payUrl, 2);
                    }
                    lastPayId = wxPayId;
                }

                break;
        }

    }

    /**
     * Fetches signed order data from chargeUrl, then hands it to PayManager on the given channel,
     * where 1 means alipay and 2 means wx. Only a status string of "200" goes on, and any other
     * value shows the error toast. A missing field, or any other exception, is logged and stops
     * the payment; network errors are ignored.
     */
    public void startSdkPay(String payUrl, final int channel) {
        StringRequest request = new StringRequest(payUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    Log.d("melonzf", "onResponse: " + result.toString());
                    String status = result.getString("status");
                    Log.d("melonzf", "onResponse: 返回码" + status);
                    if (!status.equals("200")) {
                        Toast.makeText(PayActivityNew.this, "请求出错", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String appKey = result.getString("appKey");
                    String payMoney = result.getString("payMoney");
                    // Stored in the field so that the success callback and confirmOrder use this
                    // order.
                    orderNo = result.getString("bussOrderNum");
                    String orderName = result.getString("orderName");
                    String notifyUrl = result.getString("notifyUrl");
                    String sign = result.getString("sign");

                    // Any channel other than 1 or 2 leaves payChannel null and payPlatform empty.
                    PayWay payChannel = null;
                    String payPlatform = "";
                    if (channel == 1) {
                        payChannel = PayWay.Alipay;
                        payPlatform = "1";
                    } else if (channel == 2) {
                        payPlatform = "2";
                        payChannel = PayWay.WeiXin;
                    }


                    // Query-style string in a fixed key order, with values joined as received and
                    // no URL encoding.
                    String param = "appKey=" + appKey + "&appType=1" + "&bussOrderNum=" + orderNo + "&notifyUrl=" + notifyUrl + "&orderName="
                            + orderName + "&payMoney=" + payMoney + "&payPlatform=" + payPlatform + "&sign=" + sign;
                    PayManager.getInstance().pay(PayActivityNew.this, param, payChannel, new PayCallback() {
                        @Override
                        public void onPaySuccess(String s) {
                            Log.d("melonzf", "onPaySuccess:支付成功 " + s);
                            // On success the order is stored locally with its two trailing fields
                            // at 0, and confirmOrder starts with one retry allowed. The channel
                            // decides which row's pay id is used.
                            if (channel == 1) {
                                HiloLiveApplication.getInstance().daoSession.getPayOrderDao().insertOrReplace(new PayOrder(orderNo, selectedProduct.getProductid(), alipayPayId, payType, 0, 0));
                                confirmOrder(true, alipayPayId);
                            } else if (channel == 2) {
                                HiloLiveApplication.getInstance().daoSession.getPayOrderDao().insertOrReplace(new PayOrder(orderNo, selectedProduct.getProductid(), wxPayId, payType, 0, 0));
                                confirmOrder(true, wxPayId);

                            }
                        }

                        @Override
                        public void onPayFailure(com.sj.pay.sdk.app.model.PayResult orderResultBean) {
                            // A failure only shows a toast; nothing is stored and no check runs.
                            ToastUtils.show("支付失败", R.mipmap.toast_icon_warning);

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("melonzf", e.getMessage());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestQueueHolder.getRequestQueue().add(request);
    }

    public void startThirdPartyPay(String payUrl) {
        // Follows the same pattern for wx id 6. The status must be the string "200", the fields
        // are copied into the map WaSdk takes, and out_trade_no serves both as cpParam and as
        // orderNo.
        StringRequest request = new StringRequest(payUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("rrt", "response " + response);
                try {
                    JSONObject result = new JSONObject(response);
                    String errcode = result.getString("status");
                    if (!errcode.equals("200")) {
                        Toast.makeText(PayActivityNew.this, "请求出错", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("channelId", result.getString("partner_id"));
                    map.put("key", result.getString("key"));
                    map.put("appId", result.getString("app_id"));
                    // App name, package and version come from this app, not from the server
                    // answer.
                    map.put("appName", getResources().getString(R.string.app_name));
                    map.put("packageName", getPackageName());
                    map.put("appVersion", AppUtils.getVersionName(PayActivityNew.this));
                    map.put("money", result.getString("money"));
                    map.put("pricePointDec", result.getString("price_point_desc"));
                    map.put("pricePointName", "subject");
                    map.put("qn", result.getString("qn"));
                    map.put("cpParam", result.getString("out_trade_no"));
                    orderNo = result.getString("out_trade_no");

                    for (String key : map.keySet()) {
                        Log.e("rrt", key + "=" + map.get(key));
                    }
                    // return_url arrives URL-encoded and is decoded with UTF-8 before use; a
                    // decoding failure is caught together with parse errors.
                    Log.e("rrt", "notify_url" + URLDecoder.decode(result.getString("return_url"), "UTF-8"));
                    WaSdk.getInstance().pay(PayActivityNew.this, map, URLDecoder.decode(result.getString("return_url"), "UTF-8"),
                            new WaSdkCallback() {
                                @Override
                                public void onSuccess() {
                                    // Success stores and confirms the order in the same way as the
                                    // SDK path. An error passes the SDK's code string to
                                    // showPayError.
                                    HiloLiveApplication.getInstance().daoSession.getPayOrderDao().insertOrReplace(new PayOrder(orderNo, selectedProduct.getProductid(), wxPayId, payType, 0, 0));
                                    confirmOrder(true, wxPayId);
                                }

                                @Override
                                public void onError(String s) {
                                    showPayError(s);
                                }
                            }, true
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("rrt", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("rrt", "error: " + error.getMessage());
            }
        });

        RequestQueueHolder.getRequestQueue().add(request);
    }

    public void startWxPay(String payUrl) {
        // Fetches the order fields and copies them into a map with device_id fixed at "1", then
        // posts the map to a fixed redirect host through startRedirectPay. A status other than the
        // string "200" stops with a toast, and a missing field raises JSONException, which shows
        // the parse-error toast.
        StringRequest request = new StringRequest(payUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {


                    Log.e("rrt", "response:" + response);
                    JSONObject result = new JSONObject(response);
                    String errcode = result.getString("status");
                    if (!errcode.equals("200")) {
                        Toast.makeText(PayActivityNew.this, "请求出错", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String key = result.getString("key");
                    String body = result.getString("body");
                    String total_fee = result.getString("total_fee");
                    String para_id = result.getString("para_id");
                    String app_id = result.getString("app_id");
                    String out_trade_no = result.getString("order_no");
                    String notify_url = result.getString("notify_url");
                    String attach = result.getString("attach");
                    String type = result.getString("type");
                    String mch_create_ip = result.getString("mch_create_ip");
                    String mch_app_id = result.getString("mch_app_ip");
                    String mch_app_name = result.getString("mch_app_name");
                    String child_para_id = result.getString("child_para_id");
                    String sign = result.getString("sign");
                    orderNo = out_trade_no;

                    Map<String, String> param = new HashMap<>();
                    param.put("key", key);
                    param.put("body", body);
                    param.put("total_fee", total_fee);
                    param.put("para_id", para_id);
                    param.put("app_id", app_id);
                    param.put("order_no", out_trade_no);
                    param.put("notify_url", notify_url);
                    param.put("attach", attach);
                    param.put("type", type);
                    param.put("device_id", "1");
                    param.put("mch_create_ip", mch_create_ip);
                    param.put("mch_app_id", mch_app_id);
                    param.put("mch_app_name", mch_app_name);
                    param.put("child_para_id", child_para_id);
                    param.put("sign", sign);

                    // Built only for the log line.
                    JSONObject jsonObject1 = new JSONObject(param);
                    Log.e("rrt", "jsonObject1=" + jsonObject1.toString());
                    // The cast holds because param was created as a HashMap.
                    startRedirectPay("http://lftpay.jieshenkj.com/sdk_transform/wx_wap_api", (HashMap<String, String>) param);

                } catch (JSONException e) {
                    Log.e("rrt", "JSONException " + e.getMessage());
                    Toast.makeText(PayActivityNew.this, "JSON解析出错", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PayActivityNew.this, "请求服务器下单出错", Toast.LENGTH_SHORT).show();
                Log.e("rrt", "请求服务器下单出错 error" + error.getMessage());

            }
        });

        RequestQueueHolder.getRequestQueue().add(request);

    }

    public void startWxH5Pay(String payUrl) {
        // Works like startWxPay, but without a status check and with an extra callback_url, and it
        // posts to a different redirect host. An answer that lacks any of these fields ends in the
        // parse-error toast.
        StringRequest request = new StringRequest(payUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("rrt", ">>>>>>>>>>>>>>>2 response= " + response);
                try {
                    JSONObject result = new JSONObject(response);
                    String key = result.getString("key");
                    String body = result.getString("body");
                    String total_fee = result.getString("total_fee");
                    String para_id = result.getString("para_id");
                    String app_id = result.getString("app_id");
                    String out_trade_no = result.getString("order_no");
                    String notify_url = result.getString("notify_url");
                    String attach = result.getString("attach");
                    String type = result.getString("type");
                    String mch_create_ip = result.getString("mch_create_ip");
                    String mch_app_id = result.getString("mch_app_ip");
                    String mch_app_name = result.getString("mch_app_name");
                    String child_para_id = result.getString("child_para_id");
                    String sign = result.getString("sign");
                    String callback_url = result.getString("callback_url");
                    orderNo = out_trade_no;
                    Map<String, String> param = new HashMap<>();
                    param.put("key", key);
                    param.put("body", body);
                    param.put("total_fee", total_fee);
                    param.put("para_id", para_id);
                    param.put("app_id", app_id);
                    param.put("order_no", out_trade_no);
                    param.put("notify_url", notify_url);
                    param.put("attach", attach);
                    param.put("type", type);
                    param.put("device_id", "1");
                    param.put("mch_create_ip", mch_create_ip);
                    param.put("mch_app_id", mch_app_id);
                    param.put("mch_app_name", mch_app_name);
                    param.put("child_para_id", child_para_id);
                    param.put("sign", sign);
                    param.put("callback_url", callback_url);
                    JSONObject jsonObject1 = new JSONObject(param);
                    Log.e("rrt", "jsonObject1=" + jsonObject1.toString());
                    startRedirectPay("http://pay.payfubao.com/sdk_transform/wap_api", (HashMap<String, String>) param);

                } catch (JSONException e) {
                    Toast.makeText(PayActivityNew.this, "JSON解析出错", Toast.LENGTH_SHORT).show();
                    Log.e("rrt", "JSONException " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PayActivityNew.this, "请求服务器下单出错", Toast.LENGTH_SHORT).show();
                Log.e("rrt", "请求服务器下单出错 error" + error.getMessage());

            }
        });

        RequestQueueHolder.getRequestQueue().add(request);

    }


    public void startWanmeiPay(String payUrl) {
        // Copies the twelve fields from the server answer into a form and passes it to
        // startWebPayUrl, which opens the page that the form returns.
        StringRequest request = new StringRequest(payUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("rrtmelon1", "response:" + response);
                    JSONObject result = new JSONObject(response);
                    String errcode = result.getString("status");
                    if (!errcode.equals("200")) {
                        Toast.makeText(PayActivityNew.this, "请求出错", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        String partnerId = result.getString("partnerId");
                        String amount = result.getString("amount");
                        String partnerOrderId = result.getString("partnerOrderId");
                        String versionNo = result.getString("versionNo");
                        String gatewayId = result.getString("gatewayId");
                        String notifyUrl = result.getString("notifyUrl");
                        String returnUrl = result.getString("returnUrl");
                        String remark = result.getString("remark");
                        String userName = result.getString("userName");
                        String itemName = result.getString("itemName");
                        String itemDesc = result.getString("itemDesc");
                        String sign = result.getString("sign");

                        // Stored so that the later check after the page closes confirms this
                        // order.
                        orderNo = partnerOrderId;
                        Map<String, String> param = new HashMap<>();
                        param.put("partnerId", partnerId == null ? "" : partnerId);
                        param.put("partnerOrderId", partnerOrderId == null ? "" : partnerOrderId);
                        param.put("versionNo", versionNo == null ? "" : versionNo);
                        param.put("gatewayId", gatewayId == null ? "" : gatewayId);
                        param.put("returnUrl", returnUrl == null ? "" : returnUrl);
                        param.put("notifyUrl", notifyUrl == null ? "" : notifyUrl);
                        param.put("remark", remark == null ? "" : remark);
                        param.put("amount", amount == null ? "" : amount);
                        param.put("userName", userName == null ? "" : userName);
                        param.put("itemName", itemName == null ? "" : itemName);
                        param.put("itemDesc", itemDesc == null ? "" : itemDesc);
                        param.put("sign", sign == null ? "" : sign);
                        JSONObject jsonObject1 = new JSONObject(param);
                        Log.e("rrt", "jsonObject1=" + jsonObject1.toString());
                        // startWebPayUrl sets payState to 1, so the return from the opened page is
                        // handled by the payState branches of onActivityResult and onResume.
                        startWebPayUrl("http://pay.wanmeiwuxian.com/interface/default.aspx", param);
                    }

                } catch (JSONException e) {
                    Log.e("rrt", "JSONException " + e.getMessage());
                    Toast.makeText(PayActivityNew.this, "JSON解析出错", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PayActivityNew.this, "请求服务器下单出错", Toast.LENGTH_SHORT).show();
                Log.e("rrt", "请求服务器下单出错 error" + error.getMessage());

            }
        });

        RequestQueueHolder.getRequestQueue().add(request);

    }



    /**
     * Holds the three known fields of a result map. Other keys are ignored, and a null map leaves
     * every field null.
     */
    public class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }

            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getResult() {
            return result;
        }
    }

    // Posts the form and opens the quoted url found in the answer.
    public void startWebPayUrl(String htmlUrl, final Map<String, String> param) {
        // Set before the thread starts so that onActivityResult and onResume treat the coming
        // return as a web payment.
        this.payState = 1;

        new Thread(new Runnable() {
            @Override
            public void run() {

                // postForm runs on a new thread, off the main thread.
                String content = HttpUtil.postForm(htmlUrl, param, "UTF-8");
                if (content != null) {
                    Log.e("rrt", "pay_url=" + content);
                    // The answer must contain exactly two double quotes with text after the second
                    // one. For go("X"); the split gives ["go(", "X", ");"] and X is opened. Java's
                    // split drops trailing empty parts, so text that ends at the closing quote
                    // yields two parts and opens nothing; a null answer opens nothing either.
                    String[] arrs = content.split("\"");
                    if (arrs != null && arrs.length == 3) {
                        Intent intent = new Intent(PayActivityNew.this, WebViewActivity.class);
                        intent.putExtra("url", arrs[1]);
                        intent.putExtra("title", "支付");
                        // Request code 99 sends the return to the payState branch of
                        // onActivityResult.
                        PayActivityNew.this.startActivityForResult(intent, 99);
                    }
                }
            }
        }).start();

    }

    public void startRedirectPay(String payUrl, final HashMap<String, String> params) {
        // Posts params as a form and routes the returned pay_url by its prefix, and only status 0
        // continues. pay_url is read before the status check, so an answer without it shows the
        // parse-error toast whatever its status. Every page or app opened here uses request code
        // 99.
        StringRequest request = new StringRequest(Request.Method.POST, payUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("rrtmelon", "response:" + response);
                    JSONObject result = new JSONObject(response);
                    int errcode = result.getInt("status");
                    final String payUrl = result.getString("pay_url");


                    if (errcode == 0) {
                        if (payUrl.startsWith("https://gzwkzf.cmbc.com.cn/payment-gate-web/wxH5Pay")) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String url = HttpUtil.extractPayUrl(payUrl);
                                    if (url != null && url.startsWith("weixin://")) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri content_url = Uri.parse(url);
                                        intent.setData(content_url);
                                        startActivityForResult(intent, 99);
                                    }
                                }
                            }).start();


                        } else if (payUrl.startsWith("http://pay.payfubao.com/ali_pay/pagereali.jsp")) {
                            // Takes everything after "&pay_url=", which is 9 characters long.
                            // Without that marker, indexOf gives -1 and the text from index 8
                            // onward is used.
                            final String url = payUrl.substring(payUrl.indexOf("&pay_url=") + 9);
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            startActivityForResult(intent, 99);

                        } else if (payUrl.startsWith("https://mclient.alipay.com/cashier/mobilepay.htm")) {
                            // Only this branch sets payState to 1, so only result code 95 from the
                            // web view leads to savePendingOrder.
                            PayActivityNew.this.payState = 1;
                            Intent intent = new Intent(PayActivityNew.this, WebViewActivity.class);
                            intent.putExtra("url", payUrl);
                            intent.putExtra("title", "支付");
                            startActivityForResult(intent, 99);
                        } else if (payUrl.contains("http://lftpay.jieshenkj.com/wx_pay/ios_pay.jsp")) {
                            // The inner url follows "?pay_url=" and is URL-decoded on the thread.
                            // A decode failure leaves str1 null, and the next step then fails into
                            // the catch.
                            final String innerUrl = payUrl.substring(payUrl.indexOf("?pay_url=") + 9);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String str1 = null, str2 = null, str3 = null, str4 = null, str5 = null;
                                    try {
                                        str1 = URLDecoder.decode(innerUrl, "UTF-8");
                                        Log.e("str1", str1);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // Follows the redirect pages until the weixin:// url is reached.
                                    try {
                                        str2 = HttpUtil.fetchContent(str1, payUrl, "payh5.bbnpay.com");
                                        Log.e("str2", str2);
                                        // Takes the text between the first and last single quote
                                        // of the fetched page as the next url. Each HttpUtil call
                                        // gets the previous url and an expected host along with
                                        // the url to load.
                                        str3 = str2.substring(str2.indexOf("'") + 1, str2.lastIndexOf("'"));
                                        Log.e("str3", str3);
                                        str4 = HttpUtil.getRedirectLocation(str3, str1, "payh5.bbnpay.com");
                                        Log.e("str4", str4);
                                        str5 = HttpUtil.fetchContent(str4, str1, "wx.tenpay.com");
                                        Log.e("str5", str5);

                                        String pay_url = str5.substring(str5.indexOf("var url") + 9, str5.indexOf("var redirect_url")).trim();
                                        String url = pay_url.substring(0, pay_url.length() - 2);

                                        Log.e("rrt", "pay_url=" + str5);
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri content_url = Uri.parse(url);
                                        intent.setData(content_url);
                                        startActivityForResult(intent, 99);
                                    } catch (Exception e) {
                                        // Any failure in the chain is logged with a fixed message,
                                        // and nothing is opened.
                                        Log.e("rrt", "获取wexin://出错");
                                    }
                                }
                            }).start();

                        } else {
                            // Other pay urls open in the in-app web view; payState is left
                            // unchanged, so any result code triggers the check.
                            Intent intent = new Intent(PayActivityNew.this, WebViewActivity.class);
                            intent.putExtra("url", payUrl);
                            intent.putExtra("title", "支付");
                            startActivityForResult(intent, 99);
                        }

                    }
                } catch (JSONException e) {
                    Toast.makeText(PayActivityNew.this, "第三方JSON解析出错", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("rrtmelon", String.valueOf(error.getMessage()));
                Toast.makeText(PayActivityNew.this, "请求第三方参数出错", Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<>();
                map.put("enctype", "text/plain");
                return map;
            }

            @Override
            protected Map<String, String> getParams() {

                return params;
            }
        };

        RequestQueueHolder.getRequestQueue().add(request);
    }


    public void hidePayDialog() {
        // Hides the mask and the sheet at once and attaches exit animations: the mask fades from
        // 0.6 to 0 over 250 ms and the sheet uses pay_out. No check follows, unlike in
        // hidePayDialogThen.
        TranslateAnimation translateAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.pay_out);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.6f, 0.0f);
        alphaAnimation.setDuration(250);
        alphaAnimation.setFillAfter(false);
        maskLayout.setVisibility(View.GONE);
        maskLayout.setAnimation(alphaAnimation);
        payDialog.setVisibility(View.GONE);
        payDialog.setAnimation(translateAnimation);
    }

    public void hidePayDialogThen(final int payChannel) {
        // Hides the sheet the same way, then runs a recharge check when the mask fade ends. A
        // value of 1 runs checkWxRecharge and 2 runs checkAlipayRecharge, each after showing
        // loadingDialog; any other value, such as the 0 from the mask click, only hides.
        TranslateAnimation translateAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.pay_out);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.6f, 0.0f);
        alphaAnimation.setDuration(250);
        alphaAnimation.setFillAfter(false);
        maskLayout.setVisibility(View.GONE);

        maskLayout.setAnimation(alphaAnimation);
        payDialog.setVisibility(View.GONE);
        payDialog.setAnimation(translateAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (payChannel == 1) {
                    loadingDialog.show();
                    checkWxRecharge();
                } else if (payChannel == 2) {
                    loadingDialog.show();
                    checkAlipayRecharge();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilterProduct = new IntentFilter();
        intentFilterProduct.addAction("GET_PAY_PRODUCT_ACTION");
        // productReceiver is registered here and removed in onPause.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(productReceiver, intentFilterProduct);
    }


    public void showPayDialog(Protocol.ChargeProduct product) {
        // Does nothing while both rows lack a pay id. Otherwise it stores product as
        // selectedProduct, which the rows, savePendingOrder and confirmOrder read, and fills the
        // price and coin texts. The sheet slides in while the mask fades to 0.6 and, through
        // setFillAfter(true), stays there.
        if (wxPayId == 0 && alipayPayId == 0)
            return;
        selectedProduct = product;
        payDialog.setVisibility(View.VISIBLE);
        payMoneyText.setText("￥" + product.getAmount());
        buyDiamondText.setText("购买" + AppUtils.formatNumber(product.getDiamond()) + "金币");
        TranslateAnimation translateAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.pay_in);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 0.6f);
        alphaAnimation.setDuration(250);
        alphaAnimation.setFillAfter(true);
        payDialog.setAnimation(translateAnimation);
        maskLayout.setVisibility(View.VISIBLE);
        maskLayout.setAnimation(alphaAnimation);

    }

    private void checkAlipayRecharge() {
        // Places an order with pay id 1 on a fixed recharge host in two requests. The first, with
        // payType=1, answers the order id as plain text; the second repeats the url with payType=2
        // and that id and expects JSON.
        String payUrl = "http://203.0.113.10/recharege_callback/Recharge.php?cookie=" +
                Uri.encode(Base64.encodeToString(HiloLiveApplication.getInstance().sessionKey.toByteArray(), Base64.NO_WRAP)) +
                "&uid=" + HiloLiveApplication.getInstance().selfUid + "&productId=" + selectedProduct.getProductid() + "&payId=1";
        // Captured before payType=1 is appended, so the second url carries a single payType, e.g.
        // ...&payId=1&payType=2&orderId=ABC.
        final String finalPayUrl = payUrl;
        payUrl += "&payType=1";
        StringRequest firstRequest = new StringRequest(payUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String payUrl = finalPayUrl + "&payType=2&orderId=" + response.toString().trim();
                StringRequest request = new StringRequest(payUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject result = new JSONObject(response.trim());
                            Log.e("payCheck", "payUrl response " + result.toString());
                            if (result != null) {
                                int uid = result.getInt("uid");
                                long diamond = result.getLong("diamond");
                                long exp = result.getLong("exp");
                                int level = result.getInt("level");
                                int status = result.getInt("status");
                                // Only status 200 for this uid updates the cached user info, the
                                // views and the BALANCE_CHANGE listeners.
                                if (status == 200 && HiloLiveApplication.getInstance().selfUid == uid) {
                                    HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(diamond)
                                            .setExp(exp).setLevel(level).build();
                                    Intent intent = new Intent("BALANCE_CHANGE");
                                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                                    Toast.makeText(PayActivityNew.this, "交易成功", Toast.LENGTH_SHORT).show();
                                    expText.setText(exp + "");
                                    loadingDialog.dismiss();
                                    diamondText.setText(AppUtils.formatNumber(diamond));
                                }
                            }
                        } catch (JSONException e) {
                            // An answer that is not JSON, or a network error on either request,
                            // dismisses the loading dialog and shows the failure toast.
                            e.printStackTrace();
                            loadingDialog.dismiss();
                            Toast.makeText(PayActivityNew.this, "交易失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("payCheck", "error1=" + error.toString());
                        loadingDialog.dismiss();
                        Toast.makeText(PayActivityNew.this, "交易失败", Toast.LENGTH_SHORT).show();
                    }
                });
                RequestQueueHolder.getRequestQueue().add(request);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("payCheck", "error=" + error.toString());
                loadingDialog.dismiss();
                Toast.makeText(PayActivityNew.this, "交易失败", Toast.LENGTH_SHORT).show();
            }
        });
        RequestQueueHolder.getRequestQueue().add(firstRequest);
    }

    private void checkWxRecharge() {
        // Places an order with pay id 3 in the same two steps. The first answer is split on & and
        // = into a map that is logged, and the second request sends the whole trimmed answer as
        // orderId.
        String payUrl = "http://203.0.113.10/recharege_callback/Recharge.php?cookie=" +
                Uri.encode(Base64.encodeToString(HiloLiveApplication.getInstance().sessionKey.toByteArray(), Base64.NO_WRAP)) +
                "&uid=" + HiloLiveApplication.getInstance().selfUid + "&productId=" + selectedProduct.getProductid() + "&payId=3";
        payUrl += "&payType=1";
        StringRequest firstRequest = new StringRequest(payUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("payCheck", "response=" + response.trim());
                String[] responseSplit = response.trim().split("&");
                Map<String, String> param = new HashMap<>();
                for (int i = 0; i < responseSplit.length; i++) {
                    // Each &-separated part must contain "=", because the value at index 1 is
                    // read.
                    String[] param_split = responseSplit[i].split("=");
                    param.put(param_split[0], param_split[1]);
                }
                for (String key : param.keySet()) {
                    Log.e("payCheck", key + ":" + param.get(key));
                }
                String payUrl = "http://203.0.113.10/recharege_callback/Recharge.php?cookie=" +
                        Uri.encode(Base64.encodeToString(HiloLiveApplication.getInstance().sessionKey.toByteArray(), Base64.NO_WRAP)) +
                        "&uid=" + HiloLiveApplication.getInstance().selfUid + "&productId=" + selectedProduct.getProductid()
                        + "&payId=" + 3 + "&payType="
                        + 2 + "&orderId=" + response.toString().trim();
                StringRequest request = new StringRequest(payUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("payCheck", "response=" + response.trim());
                        // Any answer to the second request dismisses the loading dialog and shows
                        // the failure toast.
                        loadingDialog.dismiss();
                        Toast.makeText(PayActivityNew.this, "交易失败", Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("payCheck", "error1=" + error.toString());
                        loadingDialog.dismiss();
                        Toast.makeText(PayActivityNew.this, "交易失败", Toast.LENGTH_SHORT).show();
                    }
                });
                RequestQueueHolder.getRequestQueue().add(request);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("payCheck", "error=" + error.toString());
                loadingDialog.dismiss();
                Toast.makeText(PayActivityNew.this, "交易失败", Toast.LENGTH_SHORT).show();
            }
        });
        RequestQueueHolder.getRequestQueue().add(firstRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (loadingDialog != null)
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
    }

    public void showPayError(String s) {

        // Maps WaSdk error code strings to fixed toasts. Codes that are not listed show the
        // generic failure text with the code appended.
        if (s.equals("1007")) {
            Toast.makeText(this, "网络发生故障，请重试！", Toast.LENGTH_SHORT).show();
        } else if (s.equals("1011"))
        {
            Toast.makeText(this, "未检测到微信，\n请检查是否安装微信\n或请允许读取应用列表的权限", Toast.LENGTH_SHORT).show();
        } else if (s.equals("1021")) {
            Toast.makeText(this, "未检测到支付宝，\n请检查是否安装支付宝\n或请允许读取应用列表的权限", Toast.LENGTH_SHORT).show();
        } else if (s.equals("1041")) {
            Toast.makeText(this, "未检测到QQ，\n请检查是否安装QQ\n或请允许读取应用列表的权限", Toast.LENGTH_SHORT).show();
        } else if (s.equals("1")) {
            Toast.makeText(this, "支付失败（或未支付）", Toast.LENGTH_SHORT).show();
        } else if (s.equals("2")) {
            Toast.makeText(this, "处理中...", Toast.LENGTH_SHORT).show();
        } else if (s.equals("3")) {
            Toast.makeText(this, "支付方无此订单号", Toast.LENGTH_SHORT).show();
        } else if (s.equals("4")) {
            Toast.makeText(this, "支付请求超时，请稍后再试", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "支付失败！, 失败代码:" + s, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("rrt", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " data== null " + (data == null));
        Log.e("rrt", "mode=" + payState);

        // Google Play's result for the order that billingReceiver started: the server credits it on RechargeOver.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null && data.getStringExtra("INAPP_PURCHASE_DATA") != null) {
            try {
                // developerPayload holds the order id that billingReceiver gave to getBuyIntent,
                // so productOfOrder finds the product again, and purchaseState defaults to 0 when
                // missing. The message reports pay id 1 with the purchase token, amount and
                // currency. A JSON failure is printed, and the method still returns without the 99
                // handling.
                JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
                String orderId = purchase.getString("developerPayload");
                Protocol.ChargeProduct product = productOfOrder(orderId);
                if (product != null) {
                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildRechargeOverMessage(orderId, 1, product.getProductid(),
                            purchase.getString("purchaseToken"), purchase.optInt("purchaseState"), product.getAmount(), product.getCurrency(), ""), true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // Request code 99 comes from every page or app opened for payment. With payState 1, only
        // result code 95 triggers the check; otherwise any result, including a cancel, triggers
        // it. Other request codes are ignored.
        if (requestCode == 99)
        {
            if (this.payState == 1)
            {
                if (resultCode != 95) {
                    return;
                }
                loadingDialog.show();
                savePendingOrder();
                return;
            }

            loadingDialog.show();
            savePendingOrder();
        }
    }

    public void savePendingOrder() {
        // Does nothing without an order id. Otherwise it stores the order under the row's pay id
        // with both trailing fields at 0 and asks confirmOrder, which writes 1 into the fifth
        // field on success. A payType other than 1 or 2 also does nothing.
        if (!TextUtils.isEmpty(orderNo)) {

            if (payType == 1) {
                HiloLiveApplication.getInstance().daoSession.getPayOrderDao().insertOrReplace(new PayOrder(orderNo, selectedProduct.getProductid(), wxPayId, payType, 0, 0));
                confirmOrder(true, wxPayId);
            } else if (payType == 2) {
                HiloLiveApplication.getInstance().daoSession.getPayOrderDao().insertOrReplace(new PayOrder(orderNo, selectedProduct.getProductid(), alipayPayId, payType, 0, 0));
                confirmOrder(true, alipayPayId);
            }
        }
    }

    // Asks the server to confirm the order; an unconfirmed order is asked again once after 1.5 s.
    public void confirmOrder(final boolean isContinue, final int payId) {

        if (!TextUtils.isEmpty(chargeUrl)) {
            // payType in the query is fixed at 2 here, while the row goes in typeId; the login
            // token and orderNo identify the order.
            final String payUrl = chargeUrl + "?cookie=" + Uri.encode(Base64.encodeToString(HiloLiveApplication.getInstance().sessionKey.toByteArray(), Base64.NO_WRAP)) + "&uid=" + HiloLiveApplication.getInstance().selfUid
                    + "&productId=" + selectedProduct.getProductid() + "&payId=" + payId + "&payType=" + 2 + "&token=" + HiloLiveApplication.getInstance().loginToken + "&orderId=" + orderNo + "&typeId=" + payType + "&os=1";
            StringRequest request = new StringRequest(payUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("rrt", "订单完成确认 response=" + response);
                    try {
                        JSONObject result = new JSONObject(response);
                        if (result != null) {
                            int uid = result.getInt("uid");
                            long diamond = result.getLong("diamond");
                            long exp = result.getLong("exp");
                            int level = result.getInt("level");
                            int status = result.getInt("status");
                            // Only status 200 for the current uid credits the payment: user info,
                            // views, a BALANCE_CHANGE broadcast, and the stored order updated with
                            // 1 in its fifth field.
                            if (status == 200 && HiloLiveApplication.getInstance().selfUid == uid) {
                                HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(diamond)
                                        .setExp(exp).setLevel(level).build();
                                Intent intent = new Intent("BALANCE_CHANGE");
                                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);

                                expText.setText(exp + "");
                                diamondText.setText(AppUtils.formatNumber(diamond));
                                loadingDialog.dismiss();
                                HiloLiveApplication.getInstance().daoSession.getPayOrderDao().update(new PayOrder(orderNo, selectedProduct.getProductid(), payId, payType, 1, 0));

                                String str = HiloLiveApplication.getInstance().daoSession.getPayOrderDao().queryBuilder().where(PayOrderDao.Properties.orderNo.eq(orderNo)).unique().toString();
                                Log.e("payCheck", "vo: " + str);
                            } else if (status == 300) {
                                loadingDialog.dismiss();
                                showRetryDialog();

                            } else if (status == 202
                                    || status == 400
                                    || status == 500
                                    || status == 408) {
                                // Any other status waits 1500 ms and asks once more with
                                // isContinue false, so one call sends at most two requests. For
                                // example, 202 then 200 credits on the second try, while 202 twice
                                // only dismisses the loading dialog. The Handler binds to the
                                // thread running onResponse, which is the main thread under
                                // Volley's default delivery.
                                if (isContinue) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            confirmOrder(false, payId);
                                        }
                                    }, 1500);
                                } else {
                                    loadingDialog.dismiss();
                                }
                            } else {
                                // Statuses outside the listed ones get the same single delayed
                                // retry.
                                if (isContinue) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            confirmOrder(false, payId);
                                        }
                                    }, 1500);
                                } else {
                                    loadingDialog.dismiss();
                                }
                            }

                        } else {
                            loadingDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error dismisses the loading dialog without a retry.
                    loadingDialog.dismiss();
                    Log.e("rrt", "订单完成确认 error " + error.getMessage());

                }
            });
            RequestQueueHolder.getRequestQueue().add(request);
        }
    }

    public void showRetryDialog() {
        // The retry button dismisses the dialog and calls removeCurrentPayId, so the next payment
        // on this row uses its next pay id; it does not restart a payment. Cancel only dismisses.
        // setCancelable(false) keeps Back and outside taps from closing the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay_exception, null);
        view.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exceptionDialog != null)
                    exceptionDialog.dismiss();
                removeCurrentPayId();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exceptionDialog != null)
                    exceptionDialog.dismiss();
            }
        });
        builder.setView(view);
        exceptionDialog = builder.create();
        exceptionDialog.setCancelable(false);
        exceptionDialog.show();
    }
}
