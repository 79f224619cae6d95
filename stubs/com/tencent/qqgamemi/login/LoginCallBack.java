package com.tencent.qqgamemi.login;

/** Stand-in for the host app's sign-in callback: the host answers one of these after QMiApi.login. */
public interface LoginCallBack {
	void onLoginSuccess();

	void onLoginCancel();

	void onLoginClose();
}
