/*
 * Shows the payment channels for one order as a dialog-styled screen and reports failure or
 * cancellation through PayCallbackDispatcher. The first bag item gets a fixed row, and each bank
 * item gets a generated row with a check image. onCreate runs a fixed order: load resources,
 * inflate, set up state, parse the intent, find views, fill views, bind listeners. Each later step
 * reads fields set by an earlier one. selectCheckView and fillOrderInfo share selection state
 * (checkedViews, selectedIndex, selectedItem, orderInfo). A missing bank info extra or an empty or
 * unparsable amount finishes the screen and dispatches an error PayResult.
 */
package com.sj.pay.sdk.app.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sj.pay.sdk.app.listener.PayCallback2;
import com.sj.pay.sdk.app.common.constant.LogTags;
import com.sj.pay.sdk.app.library.image.loader.ImageLoader2;
import com.sj.pay.sdk.app.model.PayOrderInfo;
import com.sj.pay.sdk.app.model.PayResult;
import com.sj.pay.sdk.app.model.bean.PayBankInfo;
import com.sj.pay.sdk.app.model.bean.PayItem;
import com.sj.pay.sdk.app.payment.PayCallbackDispatcher;
import com.sj.pay.sdk.app.ui.view.dialog.LoadingDialog;
import com.sj.pay.sdk.app.util.DimenUtil;
import com.sj.pay.sdk.app.util.Logger;
import com.sj.pay.sdk.app.util.ScreenUtil;
import com.sj.pay.sdk.app.util.resource.core.ImageResourceLoader;
import com.sj.pay.sdk.app.util.resource.core.ResourceHolder;
import com.sj.pay.sdk.app.util.resource.core.ResourceLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PayMethodListActivity extends Activity {

	private ImageResourceLoader imageResourceLoader;
	private ResourceLoader resourceLoader;
	/**
	 * Last channel passed to fillOrderInfo or updateSelectedItem; it stays null when no item was
	 * ever selected.
	 */
	PayItem selectedItem;
	private List<PayItem> bankItems;
	private PayResult payResult;
	private View rootView;
	/**
	 * Check images in the order they were registered: the bag check view first when bag items
	 * exist, then one per bank row in list order. selectedIndex indexes into this list.
	 */
	List<ImageView> checkedViews;
	private List<PayItem> bagItems;
	LoadingDialog loadingDialog;
	private String amount;
	private String orderTitle;
	String orderNo;
	/**
	 * Stays -1 until selectCheckView finds its argument in checkedViews.
	 */
	int selectedIndex = -1;
	/**
	 * Formats the order total with two decimals, e.g. "12.5" becomes "12.50".
	 */
	private DecimalFormat amountFormat = new DecimalFormat("0.00");
	private PayOrderInfo orderInfo;
	/**
	 * Registered with the dispatcher in initState.
	 */
	private PayCallback2 payCallback = new PayCallbackImpl(this);
	private String maxFavorableAmount;
	private View maxFavorableLayout;
	private TextView maxFavorableTextView;
	ImageView bagCheckView;
	private TextView priceTextView;
	private TextView bagNameTextView;
	private TextView messageTextView;
	private TextView favorableTextView;
	private ImageView iconView;
	@SuppressWarnings("unused")
	private View mainLayout;
	private TextView infoTextView;
	private LinearLayout otherWayContentLayout;
	private View bankSelectorLayout;
	private View bagLayout;
	private View bagContentLayout;
	private Button payButton;
	private View disabledPayButton;
	private View titleLayout;
	
	
	/**
	 * Builds one 62dp bank row: an icon at the left, a name and message column between the icon
	 * and the check image, and a 0.5dp bottom divider. Unavailable items get a disabled row with
	 * no click listener, a hidden check image and a grey name.
	 */
	private View createItemView(final PayItem item, boolean isLast) { // 绘制通道item
		RelativeLayout contentLayout = new RelativeLayout(this);
		ViewGroup.LayoutParams layoutParametes = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dip2px(this, 62));
		contentLayout.setBackgroundDrawable(resourceLoader
				.getDrawable("pay_item_color_white_selector"));
		contentLayout.setLayoutParams(layoutParametes);
		contentLayout.setOnClickListener(new ItemClickListener(this));

		// 添加银行图标
		ImageView iconImage = new ImageView(this);
		RelativeLayout.LayoutParams imageParametes = new RelativeLayout.LayoutParams(
				DimenUtil.dip2px(this, 25), DimenUtil.dip2px(this, 25));
		imageParametes.leftMargin = DimenUtil.dip2px(this, 12);
		imageParametes.rightMargin = DimenUtil.dip2px(this, 14);
		imageParametes.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		iconImage.setLayoutParams(imageParametes);
		// Ids 1 and 2 only need to be unique inside this RelativeLayout, because the text column's
		// RIGHT_OF and LEFT_OF rules refer to them.
		iconImage.setId(1);
		String url = item.iconUrl;
		ImageLoader2.getInstance().displayImage(url, iconImage,
				ScreenUtil.getInstance().getDisplayOptions(this), new BagCheckClickListener(this, item));
		// 添加选中图标
		ImageView checkImage = new ImageView(this);
		RelativeLayout.LayoutParams checkParametes = new RelativeLayout.LayoutParams(
				DimenUtil.dip2px(this, 20), DimenUtil.dip2px(this, 20));
		checkParametes.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		checkParametes.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		checkParametes.rightMargin = DimenUtil.dip2px(this, 12);
		checkImage.setLayoutParams(checkParametes);
		checkImage.setId(2);
		checkImage.setImageDrawable(resourceLoader.getDrawable("pay_uncheck"));
		// initBanks reads the PayItem back from this tag to decide whether the row can be
		// preselected.
		checkImage.setTag(item);
		checkImage.setVisibility(View.VISIBLE);
		// Added even when the item is unavailable and the image is hidden later, so the list order
		// matches the row order.
		checkedViews.add(checkImage);
		// 添加bank名单
		LinearLayout textLayout = new LinearLayout(this);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams textParametes = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textParametes.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		textParametes.addRule(RelativeLayout.RIGHT_OF, 1);
		textParametes.addRule(RelativeLayout.LEFT_OF, 2);
		textLayout.setLayoutParams(textParametes);
		TextView bankNameText = new TextView(this);
		LinearLayout.LayoutParams bankNameLayout = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		bankNameText.setText(item.name);
		bankNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
		bankNameText.setTextColor(resourceLoader.getColor("pay_black_3"));
		if (!item.available) {
			bankNameText.setTextColor(resourceLoader.getColor("pay_black_9b"));
		}
		bankNameText.setMaxLines(1);
		bankNameText.setEllipsize(TextUtils.TruncateAt.END);
		bankNameText.setLayoutParams(bankNameLayout);

		// 添加提示文字，默认隐藏
		TextView messageText = new TextView(this);
		LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textViewLayout.topMargin = DimenUtil.dip2px(this, 9.0F);
		messageText.setText(item.description);
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		messageText.setTextColor(resourceLoader.getColor("pay_black_9"));
		messageText.setMaxLines(1);
		messageText.setEllipsize(TextUtils.TruncateAt.END);
		messageText.setLayoutParams(textViewLayout);
		// Hidden unless the over-limit case below shows it.
		messageText.setVisibility(View.GONE);
		textLayout.addView(bankNameText);
		textLayout.addView(messageText);
		// 添加下部边线

		View bottomLine = new View(this);
		bottomLine.setBackgroundColor(resourceLoader.getColor("pay_line_color"));
		RelativeLayout.LayoutParams bottomLineParametes = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dip2px(this, 0.5F));
		// Inner dividers are inset 12dp on both sides; the last row's divider spans the full
		// width.
		if (!isLast) {
			bottomLineParametes.leftMargin = DimenUtil.dip2px(this, 12);
			bottomLineParametes.rightMargin = DimenUtil.dip2px(this, 12);
		}

		bottomLineParametes.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		bottomLine.setLayoutParams(bottomLineParametes);

		if (!item.available) {
			contentLayout.setOnClickListener(null);
			contentLayout.setEnabled(false);
			checkImage.setVisibility(View.GONE);
			bankNameText.setTextColor(resourceLoader.getColor("pay_black_9b"));
			// Example: payAmount 600 with perOrderLimit 500 shows the red per-order message. An
			// unavailable item within its limit shows no message, only the grey name.
			if (item.payAmount > item.perOrderLimit) {
				messageText
						.setText(resourceLoader.getString("pay_per_order_out_error_message"));
				messageText.setVisibility(View.VISIBLE);
				messageText.setTextColor(resourceLoader.getColor("pay_red_ec5330"));
			}
		}
		contentLayout.addView(iconImage);
		contentLayout.addView(textLayout);
		contentLayout.addView(checkImage);
		contentLayout.addView(bottomLine);
		return contentLayout;
	}

	/**
	 * Must run before parseIntent, which writes into payResult on failure, and before initViews,
	 * which fills orderInfo.
	 */
	private void initState() { // 初始化 实体类
		payResult = new PayResult();
		orderInfo = new PayOrderInfo();
		PayCallbackDispatcher.getInstance().addListener(payCallback);
	}

	// 解析分发过来的数据
	private void parseIntent(Intent it) {
		// On failure, finish() does not stop onCreate, so the later setup steps still run with the
		// item lists left null.
		Bundle bundle = it.getExtras();
		Serializable ser = bundle.getSerializable("bankInfo");
		Logger.debug("devlog", "148:>>>" + ser);
		if (ser == null) {
			payResult.resultCode = 10002;
			payResult.errorCode = 10003;
			payResult.message = "系统繁忙，请稍后再试";
			finish();
			PayCallbackDispatcher.getInstance().dispatchResult(payResult);
		} else {
			// A non-null extra is cast to PayBankInfo; every order field comes from its data
			// object.
			bagItems = ((PayBankInfo) ser).data.bagList;
			bankItems = ((PayBankInfo) ser).data.bankList;
			orderNo = ((PayBankInfo) ser).data.orderNo;
			amount = ((PayBankInfo) ser).data.amount;
			orderTitle = ((PayBankInfo) ser).data.orderTitle;
			maxFavorableAmount = ((PayBankInfo) ser).data.maxFavorableAmount;
		}
	}

	// 处理选择效果
	void selectCheckView(ImageView checkView) {
		// Checks the matching view, unchecks all others and records its index. If checkView is not
		// in the list, every image is unchecked and selectedIndex keeps its old value.
		for (int i = 0; (checkedViews != null && i < checkedViews.size()); i++) {
			if (checkView == checkedViews.get(i)) {
				// 选择颜色效果的
				selectedIndex = i;
				checkedViews.get(i).setImageDrawable(resourceLoader
						.getDrawable("pay_checked"));
			} else {
				checkedViews.get(i).setImageDrawable(resourceLoader
						.getDrawable("pay_uncheck"));
			}
		}
	}

	// 填充订单信息
	void fillOrderInfo(PayItem item) {
		// Copies the channel fields of item and the order-level amount and orderNo from
		// parseIntent, so it must run after parseIntent. Numeric fields become strings through
		// String.valueOf, e.g. favorableAmount 0.0 becomes "0.0".
		selectedItem = item;
		orderInfo.channelId = String.valueOf(item.id);
		orderInfo.channelName = item.name;
		orderInfo.favorableAmount = String.valueOf(item.favorableAmount);
		orderInfo.amount = amount;
		orderInfo.orderNo = orderNo;
		orderInfo.payAmount = String.valueOf(item.payAmount);
		orderInfo.channelCode = item.code;
	}

	// 初始化title
	private void initTitleBar() {
		// titleLayout is set in findViews, which must run first.
		TextView titleText = (TextView) resourceLoader.findViewByName(titleLayout, "pay_title_tv");
		ImageView titleBackImage = (ImageView) resourceLoader.findViewByName(titleLayout, "pay_title_back_iv");
		titleText.setText(resourceLoader.getStringId("pay_title"));
		titleBackImage.setImageResource(resourceLoader.getDrawableId("pay_header_title_back_black_btn"));
		titleBackImage.setOnClickListener(new BackClickListener(this));
	}

	/**
	 * Shows a bag item in the fixed bag row and always marks bagCheckView, tagged with it, as
	 * checked. It also closes loadingDialog if it is showing.
	 */
	final void updateSelectedItem(PayItem item) {
		this.selectedItem = item;
		this.bagCheckView.setTag(item);
		this.bagNameTextView.setText(item.name);
		this.messageTextView.setText(item.name);
		// A zero or negative favorable amount leaves the text empty.
		if (item.favorableAmount > 0.0D) {
			this.favorableTextView.setText(String.valueOf(item.favorableAmount));
		} else {
			this.favorableTextView.setText("");
		}
		// The max favorable row shows only for a non-empty value above zero: "5" shows it and "0"
		// hides it. A non-numeric value makes parseDouble throw.
		if ((!TextUtils.isEmpty(this.maxFavorableAmount))
				&& (!(Double.parseDouble(this.maxFavorableAmount) <= 0.0D))) {
			this.maxFavorableLayout.setVisibility(View.VISIBLE);
			this.maxFavorableTextView.setText(getResources().getString(
					resourceLoader.getStringId("pay_max_favorable_amount_text"),
					new Object[] { this.maxFavorableAmount }));
		} else {
			this.maxFavorableLayout.setVisibility(View.GONE);
		}
		selectCheckView(this.bagCheckView);
		// Uses plain string concatenation of payAmount, not amountFormat.
		this.payButton.setText("确认支付 " + item.payAmount + "元");
		if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
			this.loadingDialog.dismiss();
		}
	}

	// 初始化资源
	private void initResources() {
		// Must run before anything that uses resourceLoader; onCreate needs it to inflate the
		// layout.
		resourceLoader = ResourceHolder.resourceLoader;
		imageResourceLoader = ResourceHolder.imageResourceLoader;
	}

	// 初始化id
	private void findViews() {
		// Each lookup is by resource name inside rootView, so onCreate must inflate rootView
		// before this runs.
		mainLayout = resourceLoader.findViewByName(rootView, "pay_main_ll");
		infoTextView = (TextView) resourceLoader.findViewByName(rootView, "pay_info_tv");
		priceTextView = (TextView) resourceLoader.findViewByName(rootView, "pay_price_tv");
		favorableTextView = (TextView) resourceLoader.findViewByName(rootView, "pay_favorable_tv");
		maxFavorableLayout = resourceLoader.findViewByName(rootView, "pay_max_favorable_amount_layout");
		maxFavorableTextView = (TextView) resourceLoader.findViewByName(rootView, "pay_max_favorable_amount_tv");
		bagLayout = resourceLoader.findViewByName(rootView, "pay_bag_layout");
		bankSelectorLayout = resourceLoader.findViewByName(rootView, "pay_bank_selector_layout");
		bagContentLayout = resourceLoader.findViewByName(rootView, "pay_bag_content_layout");
		bagNameTextView = (TextView) resourceLoader.findViewByName(rootView, "pay_bag_name_tv");
		messageTextView = (TextView) resourceLoader.findViewByName(rootView, "pay_message_tv");
		bagCheckView = (ImageView) resourceLoader.findViewByName(rootView, "pay_bag_check_iv");
		iconView = (ImageView) resourceLoader.findViewByName(rootView, "pay_icon");
		titleLayout = resourceLoader.findViewByName(rootView, "pay_title_layout");
		payButton = (Button) resourceLoader.findViewByName(rootView, "pay_immi_pay_btn");
		disabledPayButton = resourceLoader.findViewByName(rootView, "pay_immi_pay_disabled_btn");
		otherWayContentLayout = (LinearLayout) resourceLoader.findViewByName(rootView,
				"pay_other_way_content_layout");
	}

	// 初始化视图内容
	private void initViews() {
		// Created on demand because initBags and createItemView add to checkedViews, and initBags
		// hands items to loadingDialog.
		if (this.checkedViews == null) {
			this.checkedViews = new ArrayList<ImageView>();
		}
		if (this.loadingDialog == null) {
			this.loadingDialog = new LoadingDialog(this);
		}
		initTitleBar();
		// Bags run before banks so the bag check view takes index 0. If the first bank row is
		// available, initBanks selects it afterwards and overrides the bag selection in orderInfo.
		// Example: bag item A and an available first bank B leave selectedItem B with B's check
		// shown.
		initBags();
		initBanks();
		this.infoTextView.setText(this.orderTitle);
		try {
			// Turns an empty amount into the same exception as an unparsable one, so one catch
			// handles both.
			if (TextUtils.isEmpty(this.amount)) {
				throw new NumberFormatException("订单金额不能为空");
			}
			// Example: "12.5" is shown as "12.50元".
			this.priceTextView
					.setText(new StringBuilder(String.valueOf(this.amountFormat.format(Double
							.parseDouble(this.amount)))).append("元").toString());
		} catch (NumberFormatException e) {
			Logger.error(LogTags.TAG, "订单金额格式错误>>" + this.amount);
			this.payResult.resultCode = 10002;
			this.payResult.errorCode = 10003;
			this.payResult.message = "订单信息异常";
			finish();
			PayCallbackDispatcher.getInstance().dispatchResult(this.payResult);
		}
	}

	private void bindListeners() {
		bagContentLayout.setOnClickListener(new BagClickListener(this));
		bankSelectorLayout.setOnClickListener(new BankClickListener(this));
		payButton.setOnClickListener(new PayClickListener(this));
		// The pay listener is removed when no channel is available, so a tap cannot start a
		// payment.
		if (!updatePayButton()) {
			payButton.setOnClickListener(null);
		}
		this.loadingDialog.setListener(new DialogDismissListener(this));
	}

	// 根据是否有可用通道更新支付按钮状态
	private boolean updatePayButton() {
		boolean hasAvailable = false;
		if ((this.bagItems != null) && (this.bagItems.size() > 0)) {
			for (int i = 0;; i++) {
				if (i >= this.bagItems.size()) {
					break;
				}
				if (this.bagItems.get(i).available) {
					hasAvailable = true;
					break;
				}
			}
		}
		if (!hasAvailable && (this.bankItems != null) && (this.bankItems.size() > 0)) {
			for (int i = 0;; i++) {
				if (i >= this.bankItems.size()) {
					break;
				}
				if (this.bankItems.get(i).available) {
					hasAvailable = true;
					break;
				}
			}
		}
		if (!hasAvailable) {
			if (((this.bagItems != null) && (this.bagItems.size() != 0))
					|| ((this.bankItems != null) && (this.bankItems.size() != 0))) {
				this.payButton.setVisibility(View.VISIBLE);
				this.disabledPayButton.setVisibility(View.VISIBLE);
				this.payButton.setEnabled(false);
			} else {
				this.payButton.setVisibility(View.GONE);
				this.payButton.setEnabled(false);
			}
		} else {
			this.payButton.setVisibility(View.VISIBLE);
			this.disabledPayButton.setVisibility(View.GONE);
			this.payButton.setEnabled(true);
		}
		return hasAvailable;
	}

	/**
	 * Only dispatches the cancel result (10002/10014) and does not finish the activity.
	 * onBackPressed relies on its super call for that.
	 */
	final void cancelPay() {
		Logger.debug("devlog", "PayListActivity:取消支付>>>");
		PayResult result = new PayResult();
		result.resultCode = 10002;
		result.errorCode = 10014;
		result.message = "订单未支付成功";
		PayCallbackDispatcher.getInstance().dispatchResult(result);
	}

	/**
	 * Only the first bag item fills the fixed row and becomes the initial selection; the whole
	 * list goes to loadingDialog.
	 */
	private void initBags() {
		if ((this.bagItems == null) || (this.bagItems.size() == 0)) {
			this.bagLayout.setVisibility(View.GONE);
			return;
		}
		this.bagCheckView.setTag(this.bagItems.get(0));
		this.checkedViews.add(this.bagCheckView);
		updateSelectedItem(this.bagItems.get(0));
		fillOrderInfo(this.bagItems.get(0));
		this.loadingDialog.setItems(this.bagItems);
	}

	private void initBanks() {
		if ((this.bankItems == null) || (this.bankItems.size() == 0)) {
			return;
		}

		for (int j = 0;; j++) {
			// Ends the method once every bank row has been added.
			if ((this.bankItems == null) || (j >= this.bankItems.size())) {
				return;
			}
			// Only the last item gets isLast true, which gives it a full-width divider.
			if (j == this.bankItems.size() - 1) {
				this.otherWayContentLayout.addView(createItemView(
						this.bankItems.get(j), true));
			} else {
				this.otherWayContentLayout.addView(createItemView(
						this.bankItems.get(j), false));
			}
			// 第一个通道可用时将其选中
			if (this.otherWayContentLayout.getChildCount() > 0) {
				RelativeLayout firstRow = (RelativeLayout) this.otherWayContentLayout
						.getChildAt(0);
				for (int i = 0; i < firstRow.getChildCount(); i++) {
					// In the row only the check image carries a PayItem tag, and it is selected
					// only when that item is available.
					if (((firstRow.getChildAt(i) instanceof ImageView))
							&& ((firstRow.getChildAt(i).getTag() instanceof PayItem))
							&& (((PayItem) firstRow.getChildAt(i).getTag()).available)) {
						selectCheckView((ImageView) firstRow.getChildAt(i));
						fillOrderInfo((PayItem) firstRow.getChildAt(i).getTag());
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The default back handling finishes the activity, and the cancel result is then
		// dispatched.
		super.onBackPressed();
		cancelPay();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initResources();
		rootView = resourceLoader.inflateLayout(imageResourceLoader, "pay_dialog");
		setContentView(rootView);
		setTheme(resourceLoader.getStyleId("pay_custom_dialog_theme"));
		initState();
		parseIntent(getIntent());
		findViews();
		initViews();
		bindListeners();
	}

}
