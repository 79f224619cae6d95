/*
 * A short-lived overlay message built as a Dialog. Builder inflates the toast layout with the
 * text, applies the toast style, and makes the window a non-focusable, non-touchable system alert.
 * show then schedules its own dismissal through a Handler, after the shared delay that makeText
 * sets.
 */
package com.tencent.qqgamemi.raidersplugin;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

public class QMiToast extends Dialog{
	private static final int HANDLER_TOAST_DISMISS = 0;
	private static final String TAG = "QMiToast";
	public static final int LENGTH_SHORT = 1000;
	
	/**
	 * Keeps the message and returns a fresh QMiToast from each create; the text stays an empty
	 * string if setText is never called.
	 */
	public static class Builder {
		private QMiToast dialog = null;
		
		private Context context;
		private String msg = "";
		
		public Builder(Context context) {
			this.context = context;
		}
		
		public Builder setText(String msg) {
			this.msg = msg;
			return this;
		}
		
		public QMiToast create() {
			// instantiate the dialog with the custom Theme
			// 给Qmitoast设置主题样式
			View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast, null);
			init(layout);
			dialog = new QMiToast(context,R.style.Qmi_Toast);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setContentView(layout);
			//设置dialog的类型为系统提示，不需要IME的token
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			// With all three flags set, touches and key focus pass to whatever is underneath, so
			// the toast never blocks the screen behind it.
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			return dialog;
		}

		private void init(View layout) {
			TextView tv = (TextView)layout.findViewById(R.id.toast_text);
			tv.setText(msg);
		}
	}
	
	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that constructs
	 * the toast, and that thread needs one.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case HANDLER_TOAST_DISMISS:
				dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	public QMiToast(Context context) {
		super(context);
	}
	
	public QMiToast(Context context, int theme) {
	        super(context, theme);
	}
	
	@Override
	public void show(){
		super.show();
		// Reads the static delay when show is called, so the value from the most recent makeText
		// call applies.
		handler.sendEmptyMessageDelayed(HANDLER_TOAST_DISMISS, delayedTime);
	}

	private static int delayedTime = LENGTH_SHORT;
	private static void setDelayedTime(int time){
		delayedTime = time;
	}
	
	/**
	 * duration is in milliseconds, for example LENGTH_SHORT gives 1000 ms. It is stored
	 * globally, not per toast.
	 */
	public static QMiToast makeText(Context context,String msg,int duration){
		Builder builder = new Builder(context);
		QMiToast dialog = builder.setText(msg).create();
		setDelayedTime(duration);
		return dialog;
	}
	
}
