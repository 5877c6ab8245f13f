/*
 * Drives the recharge screens through Robolectric against the test server: each test sets the pay
 * catalog, logs in by phone, opens recharge from My info, buys through one pay channel and then
 * checks the server-side order from PayAnswers, the local PayOrder rows and the balance on screen.
 * Orders stay unpaid unless a test sets gatewayPaid itself, and confirms are counted per order.
 * Delayed retries are reached by advancing the app's clock in 100 ms steps inside waitUntil polls.
 * The Google Play catalog is static, so it is cleared after each test; main is set by openRecharge
 * and must be opened before the helpers that use it.
 */
package com.torrizo.hilolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.sj.pay.sdk.api.PayManager;
import com.sj.pay.sdk.app.callback.InitCallback;
import com.sj.pay.sdk.app.callback.PayCallback;
import com.sj.pay.sdk.app.common.constant.PayWay;
import com.sj.pay.sdk.app.model.PayResult;
import com.sj.pay.sdk.app.ui.view.PayActivity;
import com.sj.pay.sdk.app.ui.view.PayMethodListActivity;
import com.jalbenex.seaplus.base.sdk.impl.MolWebView;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.MainActivity;
import com.torrizo.hilolive.PayHistoryActivity;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.StandInRule;
import com.torrizo.hilolive.databean.PayOrder;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.MyLevelActivity;
import com.torrizo.hilolive.ui.PayActivityNew;
import com.torrizo.hilolive.ui.WebViewActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.PayAnswers;
import standin.server.ServerStandIn;

/**
 * Recharge: the recharge screen, each pay channel to its gateway stand-in and back,
 * the confirmation, pending orders at start, the history, and the pay SDK's flows. Every
 * gateway answers unpaid unless a test makes it report an order paid.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobsTest {
    @Rule
    public StandInRule app = new StandInRule();

    private MainActivity main;

    /**
     * IInAppBillingService.Stub.CATALOG is static and would otherwise carry one test's products
     * into the next.
     */
    @After
    public void clearStore() {
        IInAppBillingService.Stub.CATALOG.clear();
    }

    private PayAnswers pay() {
        return PayAnswers.of(app.server);
    }

    /** Logs in, offers the catalog and opens the recharge screen from My info; waits for the list. */
    private PayActivityNew openRecharge(int[] payIds, com.torrizo.hilolive.protocol.Protocol.ChargeProduct... products) {
        pay().setCatalog(payIds, products);
        app.startApp();
        main = app.logInByPhone("13800000011");
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("user");
        app.pump();
        app.waitUntil("My info", () -> (View) main.findViewById(R.id.ll_pay)).performClick();
        app.pump();
        PayActivityNew pan = app.waitFor(PayActivityNew.class);
        app.waitUntil("the products", () -> list(pan, R.id.charge_select_list).getChildCount() > 0);
        return pan;
    }

    /**
     * A RecyclerView has no child rows until it is measured and laid out, so each call forces a
     * 480 by 2000 layout; getChildAt and scrollToPosition in the tests depend on it.
     */
    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** Taps the price of the product row at this position, then the channel row. */
    private void buy(PayActivityNew pan, int row, int channel) {
        list(pan, R.id.charge_select_list).getChildAt(row).findViewById(R.id.tv_money).performClick();
        app.pump();
        app.click(pan, channel);
    }

    /**
     * Registers the package com.tencent.mm with the shadow package manager; the tests that tap
     * R.id.wxpay call it first.
     */
    private static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private List<PayOrder> localOrders() {
        return HiloLiveApplication.getInstance().daoSession.getPayOrderDao().loadAll();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The latest toast's text (ToastUtils shows its text in a view of its own). */
    private static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        View view = ShadowToast.getLatestToast().getView();
        return text != null ? text : view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /**
     * Only the most recent dialog is checked, so an older dialog still showing is not seen.
     */
    private boolean spinnerShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    // ---- jobs ----

    @Test
    public void rechargeScreenShowsProductsBalanceAndPayDialog() {
        // The second product, 3000 with 300 and a price of 30, is the one that later fills the pay
        // dialog.
        PayActivityNew pan = openRecharge(new int[]{4, 8},
                PayAnswers.product(101, 0, 0, 600, 0, 6, "CNY", 6), PayAnswers.product(102, 0, 0, 3000, 300, 30, "CNY", 30));
        assertEquals(2, list(pan, R.id.charge_select_list).getAdapter().getItemCount());
        View second = list(pan, R.id.charge_select_list).getChildAt(1);
        assertEquals("3000金币(赠送30经验)", ((TextView) second.findViewById(R.id.tv_describe)).getText().toString());
        assertEquals("￥ 30", ((TextView) second.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("0", text(pan, R.id.tv_pay_diamond));
        // Tapping the price of row 1 opens the in-page pay dialog, whose amount and description
        // follow that row.
        list(pan, R.id.charge_select_list).getChildAt(1).findViewById(R.id.tv_money).performClick();
        app.pump();
        assertEquals(View.VISIBLE, pan.findViewById(R.id.pay_dialog).getVisibility());
        assertEquals("￥30", text(pan, R.id.pay_money));
        assertEquals("购买3000金币", text(pan, R.id.buy_diamond));
    }

    @Test
    public void wxWebGatewayUnpaidLeavesBalanceAndOrderPending() {
        // With the package installed, tapping wxpay on pay id 4 opens the gateway page in a
        // WebView.
        installWeChat();
        PayActivityNew pan = openRecharge(new int[]{4}, PayAnswers.product(101, 0, 0, 600, 0, 6, "CNY", 6));
        buy(pan, 0, R.id.wxpay);
        WebViewActivity page = app.waitFor(WebViewActivity.class);
        // The order is created on the server before the page loads, so its number can be compared
        // with the loaded URL.
        PayAnswers.Order order = pay().orders().get(0);
        assertEquals(app.server.httpBase() + "/gateway/pay?order=" + order.orderNo,
                shadowOf((WebView) page.findViewById(R.id.webview_contentview)).getLastLoadedUrl());
        app.click(page, R.id.webview_back_btn);
        app.waitFor(PayActivityNew.class);
        app.waitUntil("the confirm", () -> order.confirms.get() == 1);
        // Each poll moves the clock 100 ms, so the delayed second confirm fires after enough
        // polls; the first confirm comes from going back.
        app.waitUntil("the retry 1.5 s later", () -> {
            app.advance(100);
            return order.confirms.get() == 2;
        });
        app.waitUntil("the spinner gone", () -> !spinnerShowing());
        assertFalse(order.completed);
        // The order stays in the local table with completed 0, which leaves it for the
        // pending-order check at start.
        assertEquals(order.orderNo, localOrders().get(0).getOrderNo());
        assertEquals(0, localOrders().get(0).getCompleted());
        assertEquals("0", text(pan, R.id.tv_pay_diamond));
    }

    @Test
    public void formGatewayPaidRaisesBalanceWithOneConfirm() {
        PayActivityNew pan = openRecharge(new int[]{7}, PayAnswers.product(102, 0, 0, 3000, 300, 30, "CNY", 30));
        buy(pan, 0, R.id.alipay);
        WebViewActivity page = app.waitFor(WebViewActivity.class);
        PayAnswers.Order order = pay().orders().get(0);
        assertEquals(7, order.payId);
        // The flag must be set before paySucc, because the confirm it triggers reads it.
        order.gatewayPaid = true; // the gateway stand-in answers unpaid; only a test pays
        // The gateway's page says it was paid through the JS bridge.
        ((WebViewActivity.PayJsInterface) shadowOf((WebView) page.findViewById(R.id.webview_contentview))
                .getJavascriptInterface("control")).paySucc();
        app.waitFor(PayActivityNew.class);
        // 3300 is the product's 3000 and 300 added to a balance of 0.
        app.waitUntil("the new balance", () -> text(pan, R.id.tv_pay_diamond).equals("3300"));
        // Moving the clock past the retry delay shows that a paid confirm schedules no second one:
        // the count stays 1.
        app.advance(2000);
        assertEquals(1, order.confirms.get());
        assertTrue(order.completed);
        assertEquals(3300, app.app().selfUserInfo.getDiamond());
        assertEquals(1, localOrders().get(0).getCompleted());
        assertFalse(spinnerShowing());
        // the 30 exp make level 2 (from 10 exp), the next level is at 50: My info asks for the profile again
        pan.finish();
        app.waitUntil("the level in My info", () -> "Lv 2".equals(text(main, R.id.info_level)));
        main.findViewById(R.id.ll_level).performClick();
        app.pump();
        MyLevelActivity level = app.waitFor(MyLevelActivity.class);
        assertEquals("Lv.2", text(level, R.id.tv_my_level_level));
        assertEquals("50", text(level, R.id.tv_my_need_exp));
    }

    @Test
    public void waSdkAnswersUnpaid() {
        installWeChat();
        PayActivityNew pan = openRecharge(new int[]{6}, PayAnswers.product(101, 0, 0, 600, 0, 6, "CNY", 6));
        buy(pan, 0, R.id.wxpay);
        app.waitUntil("the toast", () -> "支付失败（或未支付）".equals(toast()));
        PayAnswers.Order order = pay().orders().get(0);
        assertEquals(6, order.payId);
        assertFalse(order.completed);
        assertEquals("0", text(pan, R.id.tv_pay_diamond));
    }

    @Test
    public void paySdkQueriesOrderAndCallsBackUnpaid() {
        installWeChat();
        PayActivityNew pan = openRecharge(new int[]{8}, PayAnswers.product(101, 0, 0, 600, 0, 6, "CNY", 6));
        buy(pan, 0, R.id.wxpay);
        // Pay id 8 opens the SDK's PayActivity in place of a web page.
        PayActivity sdk = app.waitFor(PayActivity.class);
        PayAnswers.Order order = pay().orders().get(0);
        assertEquals(8, order.payId);
        // Leaving and returning resumes the SDK screen, which is what starts its order query; the
        // 100 ms clock steps then reach the delayed query and the failure callback.
        app.leaveAndReturn();
        app.waitUntil("the query 0.8 s later and the failure callback", () -> {
            app.advance(100);
            return "支付失败".equals(toast());
        });
        assertTrue(app.current() instanceof PayActivityNew);
        assertTrue(pay().requests().toString(), pay().requests().toString().contains("/sdk/order/query {orderNo=" + order.orderNo));
        assertFalse(order.completed);
        // This channel stores no local PayOrder row, unlike the web gateways.
        assertTrue(localOrders().isEmpty());
    }

    @Test
    public void googlePlayPurchaseIsCreditedOnceFromPlaysResult() {
        // Puts product 201 at 990000 and USD into the static catalog; the row below then shows USD
        // 0.99.
        IInAppBillingService.Stub.CATALOG.put("201", new String[]{"990000", "USD"});
        // Makes bindService for the billing intent connect with a plain Binder, so the app gets a
        // billingService to call.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), new Binder());
        PayActivityNew pan = openRecharge(new int[]{1}, PayAnswers.product(201, 1, 0, 600, 0, 1, "USD", 6),
                PayAnswers.product(202, 1, 0, 6000, 0, 10, "USD", 60));
        buy(pan, 0, R.id.wxpay);
        app.waitUntil("the Google list", () -> list(pan, R.id.google_product_list).getAdapter().getItemCount() == 1);
        pan.findViewById(R.id.list_item_header).performClick();
        View row = list(pan, R.id.google_product_list).getChildAt(0);
        assertEquals("USD 0.99", ((TextView) row.findViewById(R.id.buy_btn)).getText().toString());
        // Play as a store that sells, in test code alone: what the app asks to buy gets a buy intent
        IInAppBillingService billing = app.app().billingService;
        List<Object[]> buys = new CopyOnWriteArrayList<Object[]>();
        // Every call except getBuyIntent is passed to the real service; getBuyIntent records its
        // arguments and answers with a PendingIntent, so the app starts Play's buy screen with
        // request code 1001.
        app.app().billingService = (IInAppBillingService) Proxy.newProxyInstance(IInAppBillingService.class.getClassLoader(),
                new Class<?>[]{IInAppBillingService.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("getBuyIntent")) {
                        return method.invoke(billing, args);
                    }
                    buys.add(args);
                    Bundle answer = new Bundle();
                    answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(pan, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                    return answer;
                });
        row.findViewById(R.id.buy_btn).performClick();
        app.waitUntil("Play's buy screen", () -> shadowOf(pan).getLastIntentSenderRequest());
        assertEquals(1001, shadowOf(pan).getLastIntentSenderRequest().requestCode);
        PayAnswers.Order order = pay().orders().get(0);
        assertEquals(1, order.payId);
        // In IInAppBillingService.getBuyIntent the fifth argument is the developer payload, so the
        // app sends its order number there.
        assertEquals(order.orderNo, buys.get(0)[4]);
        order.gatewayPaid = true;
        // The purchase data carries the same order number as developerPayload, plus the token
        // later expected in RechargeOver.
        Intent purchase = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1\",\"productId\":\"android.test.purchased\","
                + "\"purchaseToken\":\"token-1\",\"purchaseState\":0,\"developerPayload\":\"" + order.orderNo + "\"}");
        // The cancelled result comes first and must send nothing; only the RESULT_OK one sends a
        // RechargeOver.
        shadowOf(pan).callOnActivityResult(1001, Activity.RESULT_CANCELED, purchase);
        shadowOf(pan).callOnActivityResult(1001, Activity.RESULT_OK, purchase);
        app.waitUntil("the credit on screen", () -> text(pan, R.id.pay_balance).equals("600"));
        List<Protocol.CUserRechargeOver> overs = app.server.received(Protocol.CUserRechargeOver.class);
        assertEquals("the cancelled result sends nothing", 1, overs.size());
        assertEquals(201, overs.get(0).getProductid());
        assertEquals("token-1", overs.get(0).getPaytoken());
        // Play's result again: the server credits an order once
        shadowOf(pan).callOnActivityResult(1001, Activity.RESULT_OK, purchase);
        app.waitUntil("the second RechargeOver", () -> app.server.received(Protocol.CUserRechargeOver.class).size() == 2);
        // Gives the second reply time to arrive before the balance is checked.
        app.advance(200);
        assertEquals(600, app.server.state().account(app.app().selfUid).info.getDiamond());
        assertEquals("600", text(pan, R.id.pay_balance));
    }

    @Test
    public void molCashCardCreatesOrderAndOpensMolPage() {
        PayActivityNew pan = openRecharge(new int[]{3}, PayAnswers.product(301, 3, 3, 600, 0, 10, "MYR", 6));
        buy(pan, 0, R.id.alipay);
        app.waitUntil("the MOL list", () -> list(pan, R.id.molcash_product_list).getAdapter().getItemCount() == 1);
        pan.findViewById(R.id.list_item_header_molcash).performClick();
        list(pan, R.id.molcash_product_list).getChildAt(0).findViewById(R.id.buy_btn).performClick();
        // The MOL page lives inside a dialog rather than an activity, so the polling searches the
        // latest dialog's view tree for the MolWebView.
        MolWebView mol = app.waitUntil("MOL's page", () -> ShadowDialog.getLatestDialog() != null
                ? find(ShadowDialog.getLatestDialog().getWindow().getDecorView()) : null);
        PayAnswers.Order order = pay().orders().get(0);
        assertEquals("MOL_CHANNEL_CASHCARD", order.channel);
        assertTrue(shadowOf(mol).getLastLoadedUrl().contains("payId=3&orderId=" + order.orderNo));
        final boolean[] confirmed = {false};
        // The JsResult callback sets confirmed, proving that the page's alert handler confirms the
        // result it is given.
        JsResult result = new JsResult(r -> confirmed[0] = true);
        // A pending status in the alert leaves the order incomplete on the server.
        assertTrue(shadowOf(mol).getWebChromeClient().onJsAlert(mol, "", "{\"status\":\"pending\"}", result));
        assertTrue(confirmed[0]);
        assertFalse(order.completed);
    }

    /**
     * Depth-first search in child order; returns the first MolWebView found, or null when there is
     * none.
     */
    private static MolWebView find(View view) {
        if (view instanceof MolWebView) {
            return (MolWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MolWebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A WeChat order left unpaid on the gateway's page: confirmed once, then retried once 1.5 s later. */
    private PayAnswers.Order pendingWeChatOrder() {
        installWeChat();
        PayActivityNew pan = openRecharge(new int[]{4}, PayAnswers.product(101, 0, 0, 600, 0, 6, "CNY", 6));
        buy(pan, 0, R.id.wxpay);
        app.click(app.waitFor(WebViewActivity.class), R.id.webview_back_btn);
        PayAnswers.Order order = pay().orders().get(0);
        app.waitUntil("the confirm", () -> order.confirms.get() == 1);
        app.waitUntil("the retry 1.5 s later", () -> {
            app.advance(100);
            return order.confirms.get() == 2;
        });
        return order;
    }

    @Test
    public void pendingOrderAtStartCompletesOncePaid() {
        PayAnswers.Order order = pendingWeChatOrder();
        order.gatewayPaid = true; // the gateway stand-in answers unpaid; only a test pays
        // Calls the start-up check directly; with the order now paid, one confirm completes the
        // local row and credits 600.
        main.confirmPendingOrders();
        app.waitUntil("the order completed", () -> localOrders().get(0).getCompleted() == 1);
        assertEquals(600, app.app().selfUserInfo.getDiamond());
        assertTrue(order.completed);
    }

    /** 25 records at the server; the history screen opened from recharge, showing its first 20. */
    private PayHistoryActivity historyAtItsFirstPage() {
        PayActivityNew pan = openRecharge(new int[]{4}, PayAnswers.product(101, 0, 0, 600, 0, 6, "CNY", 6));
        for (int i = 0; i < 25; i++) {
            // Each record gets a distinct time and amount, one apart, so they differ from each
            // other.
            pay().addHistory(app.app().selfUid, 1700000000 + i, 6, 600 + i);
        }
        app.click(pan, R.id.pay_activity_charge_list);
        PayHistoryActivity history = app.waitFor(PayHistoryActivity.class);
        RecyclerView records = (RecyclerView) history.findViewById(R.id.pay_history_list);
        app.waitUntil("the first page", () -> records.getAdapter().getItemCount() == 20);
        return history;
    }

    @Test
    public void rechargeHistoryPages() {
        PayHistoryActivity history = historyAtItsFirstPage();
        RecyclerView records = (RecyclerView) history.findViewById(R.id.pay_history_list);
        // Lays the list out before and after the scroll, because the scroll only takes effect on
        // the next layout; reaching row 19 asks for the next page.
        list(history, R.id.pay_history_list);
        records.scrollToPosition(19);
        list(history, R.id.pay_history_list);
        app.waitUntil("the second page", () -> records.getAdapter().getItemCount() == 25);
    }

    /** A pause and resume of the history asks for the first page once, though the user scrolls to the end before it comes. */
    @Test
    public void rechargeHistoryScrolledBeforeResumeReply() throws Exception {
        PayHistoryActivity history = historyAtItsFirstPage();
        RecyclerView records = (RecyclerView) history.findViewById(R.id.pay_history_list);
        // the server holds its history replies while the screen comes back and the user scrolls
        ServerStandIn.Answer<Protocol.CUserRechargeHisReq> answer = app.server.answerTo(Protocol.CUserRechargeHisReq.class);
        List<Callable<Void>> held = new CopyOnWriteArrayList<Callable<Void>>();
        app.server.on(Protocol.CUserRechargeHisReq.class, (session, req) -> held.add(() -> {
            answer.answer(session, req);
            return null;
        }));
        // Resuming asks for the first page again, and that request is held.
        app.leaveAndReturn();
        app.waitUntil("the first page asked again", () -> !held.isEmpty());
        // The scroll to the end happens while the first page is still unanswered.
        records.scrollToPosition(19);
        list(history, R.id.pay_history_list);
        app.server.on(Protocol.CUserRechargeHisReq.class, answer);
        // The held replies are released only after the normal answer is back in place, so requests
        // sent from now on are answered at once.
        for (Callable<Void> reply : held) {
            reply.call();
        }
        // Scrolls again on every poll, because more rows arrive after each page and the end moves.
        app.waitUntil("the second page", () -> {
            records.scrollToPosition(19);
            list(history, R.id.pay_history_list);
            return records.getAdapter().getItemCount() >= 25;
        });
        // Exactly 25 shows that the held first page and the pages after it added no record twice.
        assertEquals("each record once", 25, records.getAdapter().getItemCount());
    }

    @Test
    public void paySdkBankFlowListsBagAndBanksAndSubmits() {
        PayActivityNew pan = openRecharge(new int[]{8}, PayAnswers.product(101, 0, 0, 600, 0, 6, "CNY", 6));
        // A caller with a signed order from the payurl pays another way than the three apps.
        String no = "HL-bank-1";
        // The order is added on the server directly, so the SDK pays an order that the recharge
        // screen never created.
        pay().addOrder(no, app.app().selfUid, 101, 8);
        final PayResult[] results = new PayResult[1];
        // The query string is the signed order the SDK parses; the callback only records a
        // failure.
        PayManager.getInstance().pay(pan, "appKey=hilolive&bussOrderNum=" + no + "&payMoney=6&orderName=600&sign=s",
                PayWay.Bank, new PayCallback() {
                    @Override
                    public void onPaySuccess(String s) {
                    }

                    @Override
                    public void onPayFailure(PayResult r) {
                        results[0] = r;
                    }
                });
        PayMethodListActivity methods = app.waitFor(PayMethodListActivity.class);
        String shown = StandInRule.texts(methods);
        assertTrue(shown, shown.contains("Wallet") && shown.contains("Bank A") && shown.contains("Bank B"));
        // The picker lists the bags; the user picks the second, then taps the row of Bank B.
        methods.findViewById(methods.getResources().getIdentifier("pay_bank_selector_layout", "id", methods.getPackageName())).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        android.widget.ListView banks = findList(picker.getWindow().getDecorView());
        assertEquals(2, banks.getAdapter().getCount());
        // Position 1 picks the second bag; the picker must close and the screen must show Points.
        banks.performItemClick(null, 1, 1);
        app.pump();
        assertFalse(picker.isShowing());
        assertTrue(StandInRule.texts(methods).contains("Points"));
        assertTrue(StandInRule.texts(methods).contains("确认支付 6.0元"));
        ViewGroup rows = (ViewGroup) methods.findViewById(methods.getResources().getIdentifier("pay_other_way_content_layout", "id", methods.getPackageName()));
        // Row 1 of the other ways, tapped after the second bag is picked, is what is submitted as
        // bankId 12.
        rows.getChildAt(1).performClick();
        installWeChat();
        methods.findViewById(methods.getResources().getIdentifier("pay_immi_pay_btn", "id", methods.getPackageName())).performClick();
        app.waitUntil("the submit", () -> pay().requests().toString().contains("/sdk/order/submit {token=" + no + ", bankId=12}"));
        app.waitFor(PayActivity.class);
        // Null shows that the failure callback was not called during the flow.
        assertNull(results[0]);
    }

    /** The bag the user picks in the picker is the one the pay button submits. */
    @Test
    public void paySdkPickedBagIsSubmitted() {
        // A null callback is passed; this test only checks the submitted request.
        PayActivityNew pan = openRecharge(new int[]{8}, PayAnswers.product(101, 0, 0, 600, 0, 6, "CNY", 6));
        String no = "HL-bag-2";
        pay().addOrder(no, app.app().selfUid, 101, 8);
        PayManager.getInstance().pay(pan, "appKey=hilolive&bussOrderNum=" + no + "&payMoney=6&orderName=600&sign=s",
                PayWay.Bank, null);
        PayMethodListActivity methods = app.waitFor(PayMethodListActivity.class);
        methods.findViewById(methods.getResources().getIdentifier("pay_bank_selector_layout", "id", methods.getPackageName())).performClick();
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 1, 1);
        app.pump();
        installWeChat();
        methods.findViewById(methods.getResources().getIdentifier("pay_immi_pay_btn", "id", methods.getPackageName())).performClick();
        app.waitUntil("the submit", () -> pay().requests().toString().contains("/sdk/order/submit {token=" + no + ","));
        // bankId 2 is what the second bag submits when no bank row is tapped, unlike the 12 sent
        // after a row is tapped.
        assertTrue(pay().requests().toString(), pay().requests().toString().contains("/sdk/order/submit {token=" + no + ", bankId=2}"));
    }

    /**
     * Same depth-first search as find, for the first ListView in the dialog.
     */
    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void paySdkInitReportsSuccessOrFailureCode() {
        PayActivityNew pan = openRecharge(new int[]{8}, PayAnswers.product(101, 0, 0, 600, 0, 6, "CNY", 6));
        // -1 marks that neither callback has run yet.
        final int[] code = {-1};
        InitCallback callback = new InitCallback() {
            @Override
            public void onSuccess(android.os.Bundle bundle) {
                code[0] = 0;
            }

            @Override
            public void onFailure(int failure, String message) {
                code[0] = failure;
            }
        };
        PayManager.getInstance().initSdk(pan, callback);
        assertEquals(0, code[0]);
        String server = System.getProperty("hilolive.server");
        // With hilolive.server cleared, initSdk reports failure code 10001; the finally restores
        // the property for the tests that follow.
        System.clearProperty("hilolive.server");
        try {
            PayManager.getInstance().initSdk(pan, callback);
        } finally {
            System.setProperty("hilolive.server", server);
        }
        assertEquals(10001, code[0]);
    }

    // ---- rules and error paths ----

    @Test
    public void brokenConfirmAnswerDoesNotLeaveSpinner() {
        PayActivityNew pan = openRecharge(new int[]{7}, PayAnswers.product(101, 0, 0, 600, 0, 6, "CNY", 6));
        buy(pan, 0, R.id.alipay);
        WebViewActivity page = app.waitFor(WebViewActivity.class);
        // Breaks the confirm answer before paySucc, so the confirm it triggers gets the broken
        // reply.
        pay().confirmBroken = true;
        ((WebViewActivity.PayJsInterface) shadowOf((WebView) page.findViewById(R.id.webview_contentview))
                .getJavascriptInterface("control")).paySucc();
        app.waitFor(PayActivityNew.class);
        PayAnswers.Order order = pay().orders().get(0);
        app.waitUntil("the confirm", () -> order.confirms.get() == 1);
        // The spinner has to close even when the answer can't be used, and the order stays
        // incomplete.
        app.waitUntil("the spinner gone", () -> !spinnerShowing());
        assertEquals(0, localOrders().get(0).getCompleted());
    }

    @Test
    public void pendingOrderIsRetriedAtMostFiveTimes() {
        PayAnswers.Order order = pendingWeChatOrder();
        for (int i = 1; i <= 5; i++) {
            final int times = i;
            // Each call adds one try to the local row, so times goes from 1 to 5.
            main.confirmPendingOrders();
            app.waitUntil("try " + i, () -> localOrders().get(0).getTimes() == times);
        }
        // A sixth call after five tries sends no confirm: 7 is the 2 confirms from
        // pendingWeChatOrder plus 5, and times stays 5.
        main.confirmPendingOrders();
        // Waits half a second of real time, so a confirm sent by the sixth call would have been
        // counted.
        long later = System.currentTimeMillis() + 500;
        app.waitUntil("a while", () -> System.currentTimeMillis() > later);
        assertEquals(7, order.confirms.get());
        assertEquals(5, localOrders().get(0).getTimes());
        assertEquals(0, localOrders().get(0).getCompleted());
    }
}
