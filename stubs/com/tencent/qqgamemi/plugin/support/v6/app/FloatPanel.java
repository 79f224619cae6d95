package com.tencent.qqgamemi.plugin.support.v6.app;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/** Stand-in for the host app's floating panel: a dialog over the game. */
public class FloatPanel extends Dialog {
	public FloatPanel(Context context) {
		super(context);
	}

	public FloatPanel(Context context, int theme) {
		super(context, theme);
	}

	public FloatPanel(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public void finish() {
		dismiss();
	}

	public void setBackgroundResource(int resId) {
		getWindow().setBackgroundDrawableResource(resId);
	}

	public WindowManager.LayoutParams getAttributes() {
		return getWindow().getAttributes();
	}
}
