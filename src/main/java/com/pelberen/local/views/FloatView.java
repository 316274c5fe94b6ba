/*
 * Shows a floating button in a window added through the host activity's WindowManager, lets the
 * user drag it around the screen, and opens a popup menu beside it when tapped. The constructor
 * inflates the layout, adds the window and attaches a drag listener that moves the window by
 * changing wmParams.x/y. The class's own onClick handles the button and the three menu buttons,
 * while its onTouch times presses on those menu buttons. The shared downTime field links the two
 * handlers, and a CountDownTimer dims the button after it has been idle for TOTAL_TIME.
 */
package com.pelberen.local.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelberen.Ikk;
import com.pelberen.constants.KeyCode;
import com.pelberen.constants.ParamKeys;
import com.pelberen.local.IkkLocalProxy;
import com.pelberen.local.IkkLocalWebDialog;
import com.pelberen.utils.IkkUtils;

import java.io.File;

public class FloatView extends FrameLayout implements View.OnClickListener,View.OnTouchListener{

		
	private ImageButton floatBtn;
	private WindowManager wManager;
	private WindowManager.LayoutParams wmParams;
	private int screenHeigth;
	private int screenWidth;

	private Activity mActivity;

	private Context context;

	private IkkLocalProxy proxy;

	/**
	 * Screen height in pixels, set by the constructor; the docking and clamping checks in the drag
	 * and click code compare against it.
	 */
	private int screenHeight;
	
	/**
	 * Alpha values on the drawable's 0–255 scale: 80 dims a docked or idle button, 255 shows it
	 * fully opaque.
	 */
	final int ALPHA_HIDE = 80;
	final int ALPHA_SHOW = 255;
	CountDownTimer cdt;
	
	PopupWindow popWindow;
	
	/**
	 * Raw screen position from the previous touch event, so each move computes a per-event delta.
	 */
	private int lastX=-1, lastY=-1;
	/**
	 * Set by a drag and cleared by the next onClick, so the click that ends a drag does not open
	 * the menu.
	 */
	private boolean hasMoved = false;
	/**
	 * Press start time for the logout and help menu buttons; onClick acts only while it is zero or
	 * below.
	 */
	private long downTime=0;
	IkkLocalWebDialog web;
	IkkUtils utils;
	
	
	
	public FloatView(Context context,IkkLocalProxy proxy) {
		super(context);
		this.context=context;
		this.proxy = proxy;
		// The cast requires the context to be an Activity and throws ClassCastException otherwise.
		mActivity = (Activity) context;
		
		utils=Ikk.getInstance().utils;
		// With this view passed as root, inflate attaches the layout to it and returns this view
		// itself.
		View _float = LayoutInflater.from(context).inflate(utils.assets.getLayoutId("phone_float"), this);

		initFloatWindowManage();
		DisplayMetrics dm=context.getResources().getDisplayMetrics();
		screenWidth=dm.widthPixels;
		screenHeight=dm.heightPixels;
		
		floatBtn = (ImageButton) _float.findViewById(utils.assets.getID("ib_content_float"));
				
		floatBtn.setOnClickListener(this);
		// The listener returns false, so the button's normal click handling still runs on release
		// and reaches onClick.
		floatBtn.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Raw coordinates are screen-based, so they stay valid while the window moves
					// under the finger.
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					v.getBackground().setAlpha(ALPHA_SHOW);
					stopCounter();
					break;
				case MotionEvent.ACTION_UP:
					int left = v.getLeft();
					int top = v.getTop();
					int btnR = v.getRight();
					int btnB = v.getBottom();
					Boolean isMovedToSide= false;

					// Half-hide the button when it was dropped against a screen edge. Its place on
					// screen is the window's plus its own inside the window, which it moves in.
					if(wmParams.x + left == 0){
						// Shifting by half the width leaves half the button on screen; a 100 px
						// button at left 0 is laid out from -50 to 50.
						v.layout(left-(int)(v.getWidth()*0.5), top, btnR-(int)(v.getWidth()*0.5), btnB);
						v.getBackground().setAlpha(ALPHA_HIDE);
						isMovedToSide=true;
					}
					else if (wmParams.x + btnR == screenWidth){
						v.layout(left+(int)(v.getWidth()*0.5), top, btnR+(int)(v.getWidth()*0.5), btnB);
						v.getBackground().setAlpha(ALPHA_HIDE);
						isMovedToSide=true;
					}else if(wmParams.y + top == 0){
						v.layout(left, top-(int)(v.getHeight()*0.5), btnR, btnB-(int)(v.getHeight()*0.5));
						v.getBackground().setAlpha(ALPHA_HIDE);
						isMovedToSide=true;
					}else if(wmParams.y + btnB == screenHeight){
						v.layout(left, top+(int)(v.getHeight()*0.5), btnR, btnB+(int)(v.getHeight()*0.5));
						v.getBackground().setAlpha(ALPHA_HIDE);
						isMovedToSide=true;
					}
					
					// A button that was not docked stays opaque until the fade timer runs out.
					if(isMovedToSide==false){
						resetCounter();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					// A zero delta leaves hasMoved unchanged, so a touch without movement still
					// counts as a tap.
					if(dx ==0 && dy == 0){
						
					}else{
						
					
						// The window follows the finger; the button shows whole inside it.
						int l = wmParams.x + dx;
						int t = wmParams.y + dy;
						int r = l + v.getWidth();
						int b = t + v.getHeight();
						// Keep the button inside the screen
						if (l < 0) {
							l = 0;
							r = l + v.getWidth();
						}
						// Example: screenWidth 1080, button 120, l 1000 gives r 1120, which is
						// clamped to 1080, so l becomes 960.
						if (r > screenWidth) {
							r = screenWidth;
							l = r - v.getWidth();
						}
						if (t < 0) {
							t = 0;
							b = t + v.getHeight();
						}
						if (b > screenHeight) {
							b = screenHeight;
							t = b - v.getHeight();
						}
						// Resets any half-hidden offset from an earlier dock, so the button sits
						// whole at the window origin.
						v.layout(0, 0, v.getWidth(), v.getHeight());
						wmParams.x = l;
						wmParams.y = t;
						wManager.updateViewLayout(FloatView.this, wmParams);
	
						// Updated only after a real move, so the next delta is measured from the
						// new position.
						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();
						hasMoved=true;
					}
					break;
				}
				return false; // This listener doesn't consume events
			}
		});

	}
	
	@SuppressWarnings("deprecation")
	private void initFloatWindowManage(){
		wManager=mActivity.getWindowManager();
		DisplayMetrics dm=mActivity.getResources().getDisplayMetrics();
		screenWidth=dm.widthPixels;
		screenHeigth=dm.heightPixels;
		wmParams=new WindowManager.LayoutParams();
		wmParams.format=PixelFormat.RGBA_8888;
		// Not focusable, so key input and focus stay with the activity.
		wmParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		
		wmParams.gravity=Gravity.START|Gravity.TOP;
		wmParams.x=0;
		wmParams.y=30;
		wmParams.width= WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height= WindowManager.LayoutParams.WRAP_CONTENT;
		// Adds and shows the window immediately, so this method must run only once per instance.
		wManager.addView(this, wmParams);
	}
	
	
	void resetCounter(){
		if(cdt!=null){
			cdt.cancel();
			cdt=null;
		}
		// Any earlier timer is cancelled first, so only one runs; onTick is empty and onFinish
		// dims the button after TOTAL_TIME.
		cdt = new CountDownTimer(TOTAL_TIME,INTERVAL_TIME) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				
			}
			
			@Override
			public void onFinish() {
				floatBtn.getBackground().setAlpha(ALPHA_HIDE);
				cdt=null;
			}
		};
		cdt.start();
	}
	
	
	void stopCounter(){
		if(cdt!=null){
			cdt.cancel();
			cdt = null;
		}
	}
	/**
	 * Times in milliseconds; with an interval equal to the total, the timer has no ticks worth
	 * handling.
	 */
	private long TOTAL_TIME=3000;
	private long INTERVAL_TIME=3000;
	@Override
	public void onClick(View v) {
		if(v.getId()==floatBtn.getId()){
			// Swallows the click that ends a drag and clears the flag for the next tap.
			if(hasMoved){
				 hasMoved = false;
			}else{
	 			v.getBackground().setAlpha(ALPHA_SHOW);
				int left = v.getLeft();
				int top = v.getTop();
				int btnR = v.getRight();
				int btnB = v.getBottom();
				
				// If the button is half-hidden past an edge, a tap pulls it back 1 px inside the
				// screen instead of opening the menu.
				if(wmParams.x + left <0){
					v.layout(1, top, 1+v.getWidth(), btnB);
				}else if(wmParams.x + btnR > screenWidth){
					v.layout(screenWidth-wmParams.x-v.getWidth()-1, top, screenWidth-wmParams.x-1, btnB);
				}else if(wmParams.y + top <0){
					v.layout(left, 1, btnR, 1+v.getHeight());
				}else if(wmParams.y + btnB > screenHeight){
					v.layout(left, screenHeight-wmParams.y-v.getHeight()-1, btnR, screenHeight-wmParams.y-1);
				}else{
					// 点击发生在悬浮球上的回调处理
					Ikk.getInstance().utils.log.s("点击了浮窗");
					// The menu opens only when the button is fully on screen, and stopping the
					// timer keeps it opaque while the menu is open.
					initPopWindow(v);
					stopCounter();
				}
			}
			
			
		}else if(v.getId() == utils.assets.getID("btn_logout")){
			// onTouch runs on release before this click and clears downTime after a short press; a
			// long press on logout, or on help when the log file exists, leaves it set, so that
			// press's action is skipped.
			if(downTime<=0){
				Ikk.getInstance().utils.log.s("切换账号");
				Ikk.getInstance().logout();
				// These buttons exist only in the popup, so initPopWindow has already set
				// popWindow.
				popWindow.dismiss();
				proxy.showLogin();
			}
			
			
			
		}else if(v.getId() == utils.assets.getID("btn_help")){
			if(downTime<=0){
				Ikk.getInstance().utils.log.s("打开帮助");
				String url = utils.config.getConfig(KeyCode.SDK_HELP_URL);
				proxy.showWeb(url);
	
				popWindow.dismiss();
			}
			
		}else if(v.getId() == utils.assets.getID("btn_user")){
			if(downTime<=0){
				String token = Ikk.getInstance().get(ParamKeys.TOKEN).toString();
				String srcUrl = utils.config.getConfig(KeyCode.SDK_USERCENTER_URL);
				// The configured URL is a format string that receives the token as its argument.
				String url = String.format(srcUrl, token);
				Ikk.getInstance().utils.log.s("用户中心:"+url);
				
				proxy.showWeb(url);
				
				popWindow.dismiss();
			}
			
		}
		
		
	}
	
	
	private void initPopWindow(View v) {
		// A fresh menu view and popup are built on every tap.
		View popMainView = LayoutInflater.from(context).inflate(utils.assets.getLayoutId("phone_float_popumenu"), null, false);
		
		int[] popViewBtns={utils.assets.getID("btn_logout"),utils.assets.getID("btn_user"),utils.assets.getID("btn_help")};
		for(int id:popViewBtns){
			// This object handles both events: onTouch times the press and onClick performs the
			// action.
			popMainView.findViewById(id).setOnClickListener(this);
			popMainView.findViewById(id).setOnTouchListener(this);
		}

	
		popWindow = new PopupWindow(popMainView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
		
		popWindow.setAnimationStyle(utils.assets.getAnimId("phone_float_popumenu"));
		popWindow.setTouchable(true);
		popWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets every touch reach the menu's own views.
				return false;
			}
		});

		// A non-null background lets the focusable popup dismiss on outside touches.
		popWindow.setBackgroundDrawable(new ColorDrawable(0));
		
	
		LinearLayout linearlayout = (LinearLayout)popMainView.findViewById(utils.assets.getID("popu_fragment"));
			
		
		// UNSPECIFIED in both dimensions gives the natural size of the menu before it is shown.
		linearlayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int pop_w = linearlayout.getMeasuredWidth();
		int pop_h = linearlayout.getMeasuredHeight();

	
		// Horizontal centre of the button on screen, used to choose which side the menu opens on.
		int left = wmParams.x + v.getLeft()+(int)(v.getWidth()*0.5);
		int offX; 
		// showAsDropDown places the popup below the anchor, so lifting it by half button plus half
		// menu centres it on the button; a 100 px button and 300 px menu give 200.
		int  offY =(int)(v.getHeight()*0.5)+(int)(pop_h*0.5); 
		
		// Open the menu on the side of the button that faces the screen center
		if(left<screenWidth*0.5){
			offX = v.getWidth()+3;
			
		}else{
			// On the right half, the menu opens to the left with a 3 px gap.
			offX = -(pop_w+3);
		}
		
		
		popWindow.showAsDropDown(v, offX, -offY);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	// Only logout and help have long-press actions; any other button clears downTime so
        	// its click is never blocked.
        	if(v.getId()==utils.assets.getID("btn_logout") || v.getId()==utils.assets.getID("btn_help")){
        		
        		downTime = System.currentTimeMillis();
        	}else{
        		downTime=0;
        	}
            break;
        case MotionEvent.ACTION_MOVE:
            break;
        case MotionEvent.ACTION_UP:
            if (downTime>0) {
                long longClickDuration = System.currentTimeMillis() - downTime;
                
                // A long press keeps downTime set so the following click is ignored
                if(longClickDuration > 5*1000){
                	
	                if(v.getId()==utils.assets.getID("btn_help")){
	                	
	                	// Path of the log page under the app's external files directory.
	                	String logPath = utils.assets.getExternalFilesDir()+"/"+"logs/logs.html";
	                	File file = new File(logPath);
	                	if(file.exists()){
	                		IkkLocalWebDialog web = new IkkLocalWebDialog(context);
	
	            			web.loadLocalUrl(logPath);
	            			web.show();
	            			web.fullScreen();
	            			break;
	                	}

	                }else if(v.getId()==utils.assets.getID("btn_logout")){
	                	utils.log.exportToHtml();
	                	break;
	                }
                	
                	
                }
                // A short press, or a long press with no action taken, clears downTime so onClick
                // proceeds.
                downTime = 0;
                
            }
        	
        	break;
		}
		// Never consumes the event, so onClick still fires.
		return false;
	}
    
}
