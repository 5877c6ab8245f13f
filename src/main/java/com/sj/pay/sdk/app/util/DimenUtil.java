/*
 * Converts dp to pixels, rounding half up: 16dp at density 1.5 gives 24.
 */
package com.sj.pay.sdk.app.util;

import android.content.Context;

public class DimenUtil {
	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
