package com.tencent.component.utils.log;

import android.util.Log;

/** Stand-in for the host app's log helper: hands on to android.util.Log. */
public class LogUtil {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
