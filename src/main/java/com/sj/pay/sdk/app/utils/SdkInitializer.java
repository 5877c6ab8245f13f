package com.sj.pay.sdk.app.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sj.pay.sdk.app.util.resource.core.ImageResourceLoader;
import com.sj.pay.sdk.app.util.resource.core.ResourceHolder;
import com.sj.pay.sdk.app.util.resource.core.ResourceLoader;
import com.torrizo.hilolive.utils.NetUtils;

/**
 * Sets up the SDK's resources and reads the pay server's address from the string setting
 * pay_server_url (the base URL the pay page and the order calls are relative to); when it is empty
 * and the hilolive.server setting is on, the server stand-in's /sdk/.
 */
public class SdkInitializer {
	private static SdkInitializer instance;
	private boolean resourceLoaded = false;
	private String serverUrl;

	private SdkInitializer() {
	}

	public static synchronized SdkInitializer getInstance() {
		if (instance == null) {
			instance = new SdkInitializer();
		}
		return instance;
	}

	/**
	 * Fails when no pay server is set.
	 */
	public boolean init(Context context) {
		Context appContext = context.getApplicationContext();
		ResourceHolder.resourceLoader = new ResourceLoader(appContext);
		ResourceHolder.imageResourceLoader = new ImageResourceLoader(appContext);
		resourceLoaded = ResourceUtils.getLayoutId(appContext, "pay_dialog") != 0;
		int setting = ResourceUtils.getStringId(appContext, "pay_server_url");
		serverUrl = setting == 0 ? null : appContext.getString(setting);
		// With the server setting on (NetUtils), an unset address is the server stand-in's /sdk/.
		if (TextUtils.isEmpty(serverUrl) && NetUtils.serverHost(null) != null) serverUrl = NetUtils.serverUrl("http://pay/sdk/");
		return !TextUtils.isEmpty(serverUrl);
	}

	public boolean isResourceLoaded() {
		return resourceLoaded;
	}

	public String getServerUrl() {
		return serverUrl;
	}
}
