/*
 * Shows a full-width loading banner at the top of the screen with the user's name, an animated
 * logging-in text and a button that switches account. show builds the dialog once and restarts the
 * dot animation. dismissOnTime closes the dialog after a delay and then runs the callback set
 * through setCallback. Closing the dialog by any route stops both timers through onDismiss.
 */
package com.pelberen.local.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelberen.Ikk;
import com.pelberen.constants.ParamKeys;
import com.pelberen.local.IkkLocalProxy;
import com.pelberen.view.IkkFrameLayout;

public class LoadingView extends IkkFrameLayout implements DialogInterface.OnDismissListener,View.OnClickListener{
	private Dialog dialog;
	TextView tvName,tvCount;
	CountDownTimer cdt;
	CountDownTimer dismissCounter; //退出计时器
	int countingIdx = 0;
	String countText;
	IkkLocalProxy proxy;
	
	public LoadingView(Context ctx,IkkLocalProxy proxy) {
		super(ctx);
		this.proxy = proxy;
		LayoutInflater.from(ctx).inflate(utils.assets.getLayoutId("pelberen_loadingview"), this);
		tvCount = (TextView)findViewById(utils.assets.getID("tv_acount_space"));
		tvName = (TextView)findViewById(utils.assets.getID("tv_acount_login"));
		
		countText = ctx.getResources().getString(utils.assets.getStringId("logining"));
		
		findViewById(utils.assets.getID("btn_logout")).setOnClickListener(this);
	}
	
	@SuppressLint("NewApi") 
    private void setTranslucentStatus(Dialog dialog) { 
        // From Lollipop on, content is laid out under a transparent status bar; older versions use
        // the translucent status flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            
            Window window = dialog.getWindow();   
            View decorView = window.getDecorView();      
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE; //设置页面全屏显示      
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);    //导航栏颜色也可以正常设置
            window.setStatusBarColor(Color.TRANSPARENT);  
        } else {
                
            Window window = dialog.getWindow();
            
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
         }
     } 

	
	public void show() {
		
		// The dialog is built on the first show and reused after that, so dismiss needs show to
		// have run at least once.
		if (dialog == null){
			dialog = new Dialog(getContext(),utils.assets.getStyleId("dialog"));
			dialog.setContentView(this);
			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			layoutParams.gravity = Gravity.TOP;
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setAttributes(layoutParams);
			dialog.setOnDismissListener(this);
			this.setTranslucentStatus(dialog);
		}
		// Cancels a pending timed dismiss so that an earlier dismissOnTime cannot close this
		// showing.
		clearDismissTimer();
		Object name = Ikk.getInstance().get(ParamKeys.USER_NAME);
		if (name != null){
			tvName.setText(name.toString());
		}else{
			tvName.setText("");
		}
		
		dialog.show();
		startCountDown();
		
	}
	
	public void setCallback(Runnable task){
		this.callback = task;
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
	
	private Runnable callback; 
	public void dismissOnTime(long ms) {
		clearDismissTimer();
		
		// The interval equals the total, so the work happens in onFinish after ms milliseconds;
		// the callback is handed to utils.thread rather than run inline.
		dismissCounter = new CountDownTimer(ms,ms) {
			
			@Override
			public void onTick(long millisUntilFinished) {}
			
			@Override
			public void onFinish() {
				dismiss();
				if (callback != null){
					Ikk.getInstance().utils.thread.run(callback);
				}
			}
		};
		
		dismissCounter.start();
		
	}
	
	public void clearDismissTimer(){
		if (dismissCounter != null){
			dismissCounter.cancel();
			dismissCounter = null;
		}
	}

	
	private void startCountDown(){
		

		if (cdt != null){
			cdt.cancel();
			cdt = null;
		}
		
		cdt = new CountDownTimer(100000,500) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				// Cycles through 0 to 2 dots every 500 ms: index 0 shows the bare text, 2 shows
				// two dots, and 3 wraps back to 0. The index is not reset between showings.
				if (countingIdx > 2) countingIdx = 0;
				String cnt = "";
				for(int i=0;i<countingIdx;i++){
					cnt+=".";
				}
				
				tvCount.setText(countText + cnt);
				
				countingIdx ++;
				
			}
			
			@Override
			public void onFinish() {
				// Restarting at the end of each 100 s run keeps the animation going until
				// onDismiss cancels it.
				startCountDown();
			}
		};
		
		cdt.start();
		
	}

	@Override
	public void onClick(View v) {
		
		proxy.hideLogining();
		proxy.changeAccount();
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		if (cdt != null){
			cdt.cancel();
			cdt = null;
		}
		
		clearDismissTimer();
	}
}
