/*
 * Converts a density-independent pixel count to physical pixels using the display metrics of the
 * context's resources.
 */
package com.torrizo.hilolive.utils;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {
	/** dip转为PX */  
	public static float dipToPx(Context context, int dip) {  
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dip, context.getResources().getDisplayMetrics());
	} 
}
