/*
 * Single modal loading dialog that shows a spinner and a message inside a centred 180dp box. show
 * arms a countdown of duration milliseconds. When the window gains focus, a Timer runs
 * CountdownTask every interval ms, or message 1 goes straight to the handler if no time remains.
 * Losing focus or destroying the dialog cancels the timer. The instance is replaced once its
 * activity is finishing.
 */
package com.drarivio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;

/**
 * 加载对话框
 */
public final class LoadingDialog extends Dialog {
	public TextView messageView;
	private static LoadingDialog instance;
	
	public LoadingDialog$OnDialogDismiss dismissListener;

	
	private FrameLayout rootView;
	
	private Timer timer;
	private String message = "Loading...";
	
	
	/** 剩余时间 */
	int remainingTime = 0;  
	
	/** 倒计时检查时间 */
	int interval = 100;
	
	/**  显示时间 1.5* 1000 */
	public int duration = 1500;
	
	Handler handler = new LoadingHandler(this);
	
	private Context context;

	
	private void cancelTimer() {
		if (timer != null)
			timer.cancel();
	}
	
	
	/** 获取对话框实例 */
	public static LoadingDialog getInstance(Context context) {
		// A new dialog is made only when none exists or the old one's activity is finishing.
		// Otherwise the given context is ignored and the existing dialog is returned.
		if (instance == null) {
			instance = new LoadingDialog(context);
		} else if(((Activity)instance.context).isFinishing()) {
			instance.onDestroy();
			instance = new LoadingDialog(context);
		}
		
		return instance;
	}
	
	final void buildLayout() {
		// The old tree is emptied first so that a rebuild, such as after a configuration change,
		// replaces the whole layout.
		if(null != rootView) rootView.removeAllViews();
		
		rootView = new FrameLayout(context);
		LinearLayout loadingWindow = new LinearLayout(context);
		// A 180dp square, converted to pixels for the screen density.
		FrameLayout.LayoutParams windowParams = new FrameLayout.LayoutParams(DensityUtil.dpToPx(context, 180.0F), 
				DensityUtil.dpToPx(context, 180.0F));
		windowParams.gravity = Gravity.CENTER;
		loadingWindow.setLayoutParams(windowParams);
		loadingWindow.setOrientation(LinearLayout.VERTICAL);
		
		loadingWindow.setBackgroundDrawable(
				ResourceUtil.loadDrawable(context, "drarivio_loading_bg.9.png"));
		
		LinearLayout contentLayout = new LinearLayout(context);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);
		contentParams.gravity = Gravity.CENTER;
		contentLayout.setLayoutParams(contentParams);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		progressParams.gravity = Gravity.CENTER_HORIZONTAL;
		progressBar.setLayoutParams(progressParams);
		contentLayout.addView(progressBar);
		
		// A new messageView is made on each build, so references taken before a rebuild point to a
		// detached view.
		messageView = new TextView(context);
		messageView.setText(message);
		messageView.setTextSize(20.0F);
		messageView.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		messageParams.topMargin = DensityUtil.dpToPx(context, 10.0F);
		messageView.setLayoutParams(messageParams);
		contentLayout.addView(messageView);
		loadingWindow.addView(contentLayout);
		rootView.addView(loadingWindow);
		setContentView(rootView);
	}
	
	private LoadingDialog(Context context) {
		super(context);
		// The window feature must be requested before setContentView, which buildLayout calls at
		// the end of this constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		// Neither the back key nor outside taps close the dialog; only code calling dismiss does.
		setCancelable(false);

		this.context = context;
		
		setOnDismissListener(new DismissListener(this));
		
		buildLayout();
	}

	public final void onDestroy() {
		if (isShowing()) {
			cancelTimer();
			dismiss();
		}
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		// Losing focus only stops the timer and leaves remainingTime unchanged.
		if (hasFocus) {
			if (remainingTime <= 0) {
				handler.sendEmptyMessage(1);
			}else {
				// Any earlier timer is cancelled first, so repeated focus gains never run two
				// countdowns at once.
				cancelTimer();
				// A cancelled Timer cannot schedule again, so a fresh one is made each time.
				timer = new Timer();
				// The first run comes after one interval and then repeats every interval, for
				// example every 100 ms with the default.
				timer.scheduleAtFixedRate(new CountdownTask(this), interval, interval);
			}
		} else
			cancelTimer();
	}

	@Override
	public final void show() {
		// For a finishing activity the dialog is not shown, and the singleton is dropped so the
		// next getInstance builds a new one.
		if (!((Activity) context).isFinishing()) {
			// Each show restarts the countdown at full duration, 1500 ms by default.
			remainingTime = duration;
			
			super.show();
		}else {
			instance = null;
		}
		
	}
}
