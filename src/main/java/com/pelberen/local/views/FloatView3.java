/*
 * Shows a draggable floating button in an application panel window and opens a popup menu beside
 * it. One onTouch handles both the button and the menu buttons, with no click listeners. On the
 * button, down records the finger offset, move drags the window, and up either opens the menu
 * (moved under 5 px) or docks a button left against an edge. On menu buttons, the press length
 * chosen at up decides: under 5 s runs the normal action, between 5 and 10 s runs a log action. A
 * CountDownTimer dims the idle button, and dismissing the menu restarts it.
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
import android.widget.PopupWindow;

import com.pelberen.Ikk;
import com.pelberen.local.IkkLocalProxy;
import com.pelberen.local.IkkLocalWebDialog;
import com.pelberen.utils.IkkUtils;

import java.io.File;

public class FloatView3 extends FrameLayout implements View.OnTouchListener {
	

	private WindowManager.LayoutParams wmParams;
	/**
	 * Static, so all instances share it; each constructor overwrites it with its own activity's
	 * manager.
	 */
	private static WindowManager wManager;
	/** 屏幕宽高 */
	private int screenWidth;
	private int screenHeigth;
	/** 触碰小悬浮球前x,y */
	private float xInView;
	private float yInView;
	/** 触碰小球后，小球处于手机屏幕x，y */
	private float xInScreen;
	private float yInScreen;
	/** 小球初始坐标，用于控制touch事件 */
	private float xDownInScreen;
	private float yDownInScreen;
	
	/**
	 * Always 0 in this class, so raw Y is used unchanged.
	 */
	private float statusBarHeight=0;
	
	private Activity mActivity;
	private View popMainView;
	
	/** 显示的小圆按钮 */
	private ImageButton floatIV;

	PopupWindow mPopupWindow;
	IkkUtils utils;
	IkkLocalProxy proxy;
	public FloatView3(Context context,IkkLocalProxy proxy) {
		super(context);
		utils= Ikk.getInstance().utils;
		this.proxy=proxy;
		
		mActivity=(Activity) context;
		// The layout is inflated before the window is added, so the window has content when it
		// first appears.
		initView();
		initFloatWindowManage();
	}
	
	private void initView(){
		// Inflated once and reused by the single popup that initMenu creates.
		popMainView=LayoutInflater.from(getContext()).inflate(utils.assets.getLayoutId("phone_float_popumenu"), null);
		
		
		LayoutInflater.from(mActivity).inflate(utils.assets.getLayoutId("phone_float"), this);
		int[] btnIds={utils.assets.getID("btn_user"),utils.assets.getID("btn_logout"),utils.assets.getID("btn_help")};
		for(int id:btnIds){
			// Only touch listeners are set, so menu actions run on ACTION_UP in onTouch.
			popMainView.findViewById(id).setOnTouchListener(this);
		}
		
		
		floatIV=(ImageButton) findViewById(utils.assets.getID("ib_content_float"));
		floatIV.setOnTouchListener(this);
		
	}
	
	/**
	 * 初始化windowManager
	 */
	@SuppressWarnings("deprecation")
	private void initFloatWindowManage(){
		wManager=mActivity.getWindowManager();
		/**获取手机屏幕的宽高素 （比如480*800）*/
		DisplayMetrics dm=mActivity.getResources().getDisplayMetrics();
		screenWidth=dm.widthPixels;
		screenHeigth=dm.heightPixels;
		wmParams=new WindowManager.LayoutParams();
		/**设置window type*/
		wmParams.format=PixelFormat.RGBA_8888;
		wmParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// A panel window attached to the application's window.
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		wmParams.gravity=Gravity.START|Gravity.TOP;
		/**以屏幕左上角为原点，设置x、y初始值*/
		wmParams.x=0;
		wmParams.y=30;
		wmParams.width= WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height= WindowManager.LayoutParams.WRAP_CONTENT;
		wManager.addView(this, wmParams);
	}
	
	public void show(){
		this.setVisibility(View.VISIBLE);
		
	}
	public void hide(){
		// INVISIBLE keeps the window and its position, so show restores it in place.
		this.setVisibility(View.INVISIBLE);
	}
	

	/**
	 * Set on every press of any of these views and read on its release.
	 */
	private long startTime=0;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int vId=v.getId();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startTime = System.currentTimeMillis();
				
				if(vId==utils.assets.getID("ib_content_float")){
					floatEventDown(event);
				}
				break;
			case MotionEvent.ACTION_UP:
				long clickDuration = System.currentTimeMillis() - startTime;
				// isClicked means under 5000 ms and isSpeciled means strictly between 5000 and
				// 10000 ms; other lengths match neither, and the release does nothing.
				Boolean isClicked=clickDuration<5*1000;
				Boolean isSpeciled=clickDuration>5*1000 && clickDuration<10*1000;
				
				
				if(vId==utils.assets.getID("ib_content_float")){
					floatEventUp();
				}else if(vId == utils.assets.getID("btn_help")){
					
					if(isClicked){
						utils.log.s("打开帮助");

						proxy.showHelp();

						mPopupWindow.dismiss();
					}else if(isSpeciled){
						utils.log.s("查看日志");
						String logPath = utils.assets.getExternalFilesDir()+"/"+"logs/logs.html";
	                	File file = new File(logPath);
	                	if(file.exists()){
	                		IkkLocalWebDialog web;
	                		web = new IkkLocalWebDialog(getContext());

	            			web.loadLocalUrl(logPath);
	            			web.show();
	            			web.fullScreen();
	            			// Leaves onTouch directly, skipping the rest of the ACTION_UP branch.
	            			return false;
	                	}
	                	
					}
				}else if(vId == utils.assets.getID("btn_logout")){
					if(isClicked){
						Ikk.getInstance().utils.log.s("切换账号");
						
						mPopupWindow.dismiss();
						proxy.changeAccount();	
					}else if(isSpeciled){
						utils.log.s("导出日志");
						utils.log.exportToHtml();
					}
			
					
				}else if(vId == utils.assets.getID("btn_user")){
					if(isClicked){
						proxy.userCenter();
						mPopupWindow.dismiss();	
					}else if(isSpeciled){
						
					}
					
				}
				
				
				break;
			// With no break, control falls into ACTION_CANCEL, so a move also returns true.
			case MotionEvent.ACTION_MOVE:
				if(vId==utils.assets.getID("ib_content_float")){
					if(mPopupWindow!=null && mPopupWindow.isShowing()){
						mPopupWindow.dismiss();
					}
					floatEventMove(event);
				}
			
			case MotionEvent.ACTION_CANCEL:
				return true;
		}
		// Returning true consumes every event, so the views' own click handling never sees them.
		return true;

	}
	
	
	private void floatEventDown(MotionEvent event){
		xInView=event.getX();
		yInView=event.getY();
		xDownInScreen=event.getRawX();
		yDownInScreen=event.getRawY()-statusBarHeight; // 得到xy坐标即触控点坐标相对于屏幕左上角的坐标
		xInScreen=event.getRawX();
		yInScreen=event.getRawY()-statusBarHeight;
		// Clears any dock offset so the button is whole while it is touched.
		floatIV.layout(0, 0, floatIV.getWidth(), floatIV.getHeight());
		floatIV.getBackground().setAlpha(ALPHA_SHOW);
		stopCounter();
		
	}
	private void floatEventMove(MotionEvent event){
		xInScreen=event.getRawX();
		yInScreen=event.getRawY()-statusBarHeight;
		// 手指移动的时候更新小圆球的坐标
		if (xInScreen != xDownInScreen && yInScreen != yDownInScreen) {
			removeBigWindow();
		}
		// The window origin is the finger minus the touch offset: finger (500, 800) touched at
		// (40, 30) puts the window at (460, 770). No clamping is done, so the window can go past
		// the screen edge.
		wmParams.x=(int) (xInScreen-xInView);
		wmParams.y=(int) (yInScreen-yInView);
		updateViewPosition();
	}
	
	private void updateViewPosition() {
		wManager.updateViewLayout(this, wmParams);
	}

	// 移除大悬浮窗
	private void removeBigWindow() {
	}

	private void floatEventUp(){
		if (Math.abs(xInScreen - xDownInScreen) < 5 //这里有缩小误差
				&& Math.abs(yInScreen - yDownInScreen) < 5) {
			openMenu();
		} else {
			int floatW = floatIV.getWidth();
			int floatH = floatIV.getHeight();
			int l=0,t=0,r=floatW,b=floatH;

			Boolean isMovedToSide=false;
			// The checks are independent, so a corner docks on both axes, and a later check on the
			// same axis overrides an earlier one. A 100 px button at x ≤ 0 is laid out from -50 to
			// 50.
			if(wmParams.x<=0){
				l=-floatW/2;
				r = l+floatW;
				isMovedToSide=true;
			}
			if(wmParams.y<=0){
				t=-floatH/2;
				b=floatH/2;
				isMovedToSide=true;
			}
			if((wmParams.x+floatW)>=screenWidth){
				l=floatW/2;
				r=l+floatW;
				isMovedToSide=true;
			}
			if((wmParams.y+floatH)>=screenHeigth){
				t=floatH/2;
				b=t+floatH;
				isMovedToSide=true;
			}
			
			// A docked button dims at once; otherwise the fade timer starts.
			if(isMovedToSide){
				floatIV.layout(l, t, r, b);
				floatIV.getBackground().setAlpha(ALPHA_HIDE);
			}else{
				resetCounter();
			}
			
		}
	}
	
	private void openMenu(){
		initMenu(); // 使用之前先初始化一次，目的是为了获得宽高

		popMainView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		// Half the height difference, taken from the menu top so the menu centre meets the button
		// centre. For example, a 300 px menu and a 100 px button give -100.
		int offsetY = (floatIV.getHeight()-popMainView.getMeasuredHeight())/2;
		int offsetX;
		
		int menuW=popMainView.getMeasuredWidth();
		int floatW=floatIV.getWidth();
		int left=wmParams.x + (int) (floatW*0.5);
		// The menu opens toward the screen centre, with a 3 px gap from the button.
		if(left<screenWidth*0.5){
			offsetX=floatIV.getWidth()+3;
		}else{
			offsetX=-menuW-3;
		}
		int menuLeft=wmParams.x;
		int top=wmParams.y;
		
		// The window may have been dragged partly off screen, so its origin is clamped first; with
		// screenWidth 1080 and a 100 px button, x 1050 becomes 980.
		if(menuLeft<0){
			menuLeft=0;
		}else if(menuLeft>screenWidth-floatIV.getWidth()){
			menuLeft=screenWidth-floatIV.getWidth();
		}
		if(top<0){
			top=0;
		}else if(top>screenHeigth-floatIV.getHeight()){
			top=screenHeigth-floatIV.getHeight();
		}
		menuLeft+=offsetX;
		top+=offsetY;
		
		// START|TOP gravity makes menuLeft and top offsets from the top-left corner of the
		// activity's decor view.
		mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.START|Gravity.TOP,menuLeft, top);
		
		updateViewPosition();
	}
	
	
	private void initMenu() {
		// 使用之前先判断一下是否已经初始化，这样做能节省资源
		if (mPopupWindow == null && floatIV != null) {
			mPopupWindow = new PopupWindow(popMainView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setAnimationStyle(utils.assets.getAnimId("anim_pop")); // 设置动画效果
			mPopupWindow.setFocusable(true);
			// Outside touches dismiss the menu, and the dismiss listener restarts the fade timer.
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
			mPopupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						public void onDismiss() {
							// 回到初始化的效果
							resetCounter();
						}
					});
		}
	}
	
	void resetCounter(){
		if(cdt!=null){
			cdt.cancel();
			cdt=null;
		}
		// Any earlier timer is cancelled first, so only one runs; onFinish dims the button after
		// TOTAL_TIME ms.
		cdt = new CountDownTimer(TOTAL_TIME,INTERVAL_TIME) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				
			}
			
			@Override
			public void onFinish() {
				floatIV.getBackground().setAlpha(ALPHA_HIDE);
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
	 * Alpha values on the 0–255 scale: 80 when dimmed, 255 when fully shown.
	 */
	final int ALPHA_HIDE = 80;
	final int ALPHA_SHOW = 255;
	private long TOTAL_TIME=3000;
	private long INTERVAL_TIME=3000;
	CountDownTimer cdt;
	
	
}
