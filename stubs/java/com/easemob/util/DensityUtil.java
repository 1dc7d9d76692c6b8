// Stand-in for the Easemob SDK's DensityUtil: dip to pixel conversion.
package com.easemob.util;

import android.content.Context;

public class DensityUtil {
	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
