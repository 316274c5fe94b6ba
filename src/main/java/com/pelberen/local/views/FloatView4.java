/*
 * Shows a draggable floating button in its own window over the activity and opens a popup menu
 * beside it when tapped. In onTouchEvent, a press records the finger offset and the time, and
 * moves reposition the window through the shared layout params. A release within 100 ms sets
 * isclick, which opens the popup. The popup's three buttons send both touches and clicks here:
 * onTouch times each press so that holding logout or help for over five seconds runs a log action,
 * and onClick checks downTime to skip the normal action after such a hold.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelberen.Ikk;
import com.pelberen.constants.KeyCode;
import com.pelberen.constants.ParamKeys;
import com.pelberen.local.IkkLocalProxy;
import com.pelberen.local.IkkLocalWebDialog;
import com.pelberen.utils.IkkUtils;

import java.io.File;

public class FloatView4 extends FrameLayout implements View.OnClickListener,
		View.OnTouchListener {

	Activity mActivity;
	/**
	 * Static, so every instance shares the manager taken from the most recently constructed view's
	 * activity.
	 */
	private static WindowManager wManager;
	private WindowManager.LayoutParams wmParams;
	private float mTouchStartX, mTouchStartY;
	private long startTime, endTime;
	private int screenWidth;
	private int screenHeigth;
	private boolean isclick;
	PopupWindow popWindow;

	IkkUtils utils;
	final int ALPHA_HIDE = 80;
	final int ALPHA_SHOW = 255;

	/**
	 * Start time of the current popup-button press, or 0; a value above 0 when onClick runs means
	 * a long press was just handled and the click is skipped.
	 */
	private long downTime = 0;

	public FloatView4(Context context, IkkLocalProxy proxy) {
		super(context);
		this.proxy = proxy;
		utils = Ikk.getInstance().utils;

		mActivity = (Activity) context;
		initFloatWindowManage();
		initFloat();
	}

	private void initFloatWindowManage() {
		// 取得WindowManager．
		wManager = mActivity.getWindowManager();
		// 取得現在螢幕的解析度
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeigth = dm.heightPixels;

		// 設定LayoutParams(全域變數）相關參數．
		wmParams = new WindowManager.LayoutParams();
		wmParams.format = PixelFormat.RGBA_8888;
		// With START|TOP gravity, x and y are plain offsets from the screen's top-left corner,
		// which the drag code relies on.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.START | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 30;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * 初始化浮動按鈕
	 */
	private void initFloat() {
		LayoutInflater
				.from(mActivity)
				.inflate(utils.assets.getLayoutId("phone_float"), this);
		// The press must reach onTouchEvent here: the image button inside lets it through, and this
		// view is clickable, so it takes the press and gets the moves and the release after it.
		findViewById(utils.assets.getID("ib_content_float")).setClickable(false);
		setClickable(true);
		wManager.addView(this, wmParams);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			floatEventDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!floatEventMove(event)) {
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			floatEventUp();
			break;
		}
		// 如果屬於點擊
		if (isclick) {
			// isclick is only true right after a quick release, so the popup opens once per tap,
			// and the reset keeps later events from reopening it.
			initPopWindow(this);
			isclick = false;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 當手指按下
	 */
	private void floatEventDown(MotionEvent event) {
		// 捕捉開始的當下時間．
		startTime = System.currentTimeMillis();
		// getX()是取得現在手指按下的位置與此物件邊緣的X距離．
		mTouchStartX = event.getX();
		// getY()是取得現在手指按下的位置與此物件邊緣的Y距離．
		mTouchStartY = event.getY();
	}

	/**
	 * 當手指移動
	 */
	private Boolean floatEventMove(MotionEvent event) {
		// A move counts only when the finger has left its start point by more than 3 px on both
		// axes, so a purely horizontal or vertical drag does not move the window.
		float mMoveStartX = event.getX();
		float mMoveEndY = event.getY();
		// 如果移動量大於3才移動．
		if (Math.abs(mTouchStartX - mMoveStartX) > 3
				&& Math.abs(mTouchStartY - mMoveEndY) > 3) {
			// getRawX()是取得現在手指的位置與螢幕邊緣的X距離．
			wmParams.x = (int) (event.getRawX() - mTouchStartX);
			// getRawY()是取得現在手指的位置與螢幕邊緣的Y距離．
			wmParams.y = (int) (event.getRawY() - mTouchStartY);
			// 設置視圖位置．
			wManager.updateViewLayout(this, wmParams);
			// The window's corner is placed so the finger keeps its press offset inside the view:
			// raw X 500 with a press 20 px from the left edge gives x 480.
			return false;
		}
		return true;
	}

	/**
	 * 當手指抬起
	 */
	private void floatEventUp() {
		// 捕捉結束的當下時間．
		endTime = System.currentTimeMillis();
		// 若時間差大於100 則不屬於點擊
		if ((endTime - startTime) > 100) {
			// Only duration decides a tap, so a drag released within 100 ms also opens the popup.
			isclick = false;
		} else {
			isclick = true;
		}
	}

	/**
	 * 設定PopupWindow
	 */
	private void initPopWindow(View v) {
		// 取得PopupWindow的layout.
		View view = LayoutInflater.from(getContext()).inflate(
				utils.assets.getLayoutId("phone_float_popumenu"), null, false);
		
		int[] btns = new int[] {
			utils.assets.getID("btn_logout"),
			utils.assets.getID("btn_user"),
			utils.assets.getID("btn_help"),
		};
		for(int btnId:btns){
			view.findViewById(btnId).setOnClickListener(this);
			view.findViewById(btnId).setOnTouchListener(this);
		}
		
		
		// 後面所有的數值是看layout設定大小．
		popWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popWindow.setAnimationStyle(utils.assets.getAnimId("anim_pop"));
		popWindow.setTouchable(true);
		popWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 這裡如果返回true的話，touch事件將被攔截,點击外部不dismiss handler
				// back事件受影响
			}
		});

		// 必須要設置才能使PopWindow隱藏．
		popWindow.setBackgroundDrawable(new ColorDrawable(0));

		// 查找PopupWindow layout所佔有的空間．
		LinearLayout linearlayout = (LinearLayout) view.findViewById(utils.assets.getID("popu_fragment"));
		// Measures the menu with no size limit so its natural width and height are known before it
		// is shown.
		linearlayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int popUpWidth = linearlayout.getMeasuredWidth();
		int popUpHeght = linearlayout.getMeasuredHeight();
		// 偏移. This view is the root of its own window, so the window's x is its place on screen.
		int offsetX = wmParams.x + (int) (v.getWidth() * 0.5);
		// Shifting up by half the button plus half the popup centres the popup on the button: a 60
		// px button and a 200 px popup give 130, so the popup, which would start at the button's
		// bottom, starts 70 px above its top.
		int offsetY = (int) (v.getHeight() * 0.5) + (int) (popUpHeght * 0.5);
		// 判斷若此物件位在螢幕的左半邊就顯示右邊的PopWindow．
		if (offsetX < screenWidth * 0.5) {
			// Example: x 100 and a 60 px button give a centre of 130, which is left of 540 on a
			// 1080 px screen, so the popup starts 3 px past the button's right edge.
			offsetX = v.getWidth() + 3;
		}
		// 位置在右半邊．
		else {
			offsetX = (popUpWidth + 3) * -1;
		}

		// 將PopupWindow 的位置設至浮動按鈕的旁邊．
		popWindow.showAsDropDown(v, offsetX, -offsetY);
	}

	/**
	 * Cancels any running timer before starting a new 3-second one, so at most one runs; cdt is
	 * non-null only while a countdown is in progress.
	 */
	void resetCounter() {

		if (cdt != null) {
			cdt.cancel();
			cdt = null;
		}

		cdt = new CountDownTimer(TOTAL_TIME, INTERVAL_TIME) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				cdt = null;
			}
		};

		cdt.start();
	}

	void stopCounter() {
		if (cdt != null) {
			cdt.cancel();
			cdt = null;
		}
	}

	CountDownTimer cdt;
	private long TOTAL_TIME = 3000;
	private long INTERVAL_TIME = 3000;
	private IkkLocalProxy proxy;

	public void show() {

		this.setVisibility(View.VISIBLE);
	}

	public void hide() {

		this.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only logout and help have long-press actions; any other button clears downTime so
			// its click is never skipped.
			if (v.getId() == utils.assets.getID("btn_logout") || v.getId() == utils.assets.getID("btn_help")){
				downTime = System.currentTimeMillis();
			}else{
				downTime = 0;
			}
			break;
			
		case MotionEvent.ACTION_UP:
			if (downTime > 0){
				// When the button is held over 5 s, the break statements skip the reset below, so
				// downTime stays positive and the following onClick does nothing. If help is held
				// but the log file is absent, control falls through to the reset and the click
				// opens help as usual.
				if (System.currentTimeMillis() - downTime > 5000){
					// 長按後保留downTime，使隨後的點擊不觸發
					if (v.getId() == utils.assets.getID("btn_help")){
						String logPath = utils.assets.getExternalFilesDir()+"/"+"logs/logs.html";
						File f = new File(logPath);
						if (f.exists()){
							IkkLocalWebDialog web = new IkkLocalWebDialog(getContext());
							web.loadLocalUrl(logPath);
							web.show();
							web.fullScreen();
							break;
						}
					}else if (v.getId() == utils.assets.getID("btn_logout")){
						utils.log.exportToHtml();
						break;
					}
				}
				downTime = 0;
			}
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == utils.assets.getID("btn_logout")) {
			if (downTime <= 0)
			{
				Ikk.getInstance().utils.log.s("切换账号");
				Ikk.getInstance().logout();
				popWindow.dismiss();
				
				proxy.showLogin();
			}
			
		} else if (v.getId() == utils.assets.getID("btn_help")) {
			if (downTime <= 0)
			{
				Ikk.getInstance().utils.log.s("打开帮助");
				String url = utils.config.getConfig(KeyCode.SDK_HELP_URL);
				proxy.showWeb(url);
				popWindow.dismiss();
			}
			
		} else if (v.getId() == utils.assets.getID("btn_user")) {
			if (downTime <= 0)
			{
				// The user-center address is a format string whose placeholder receives the token;
				// only the unformatted address is logged.
				String token = Ikk.getInstance().get(ParamKeys.TOKEN).toString();
				String srcUrl = utils.config.getConfig(KeyCode.SDK_USERCENTER_URL);
				String url = String.format(srcUrl, token);
				Ikk.getInstance().utils.log.s("用户中心:" + srcUrl);
				proxy.showWeb(url);
				popWindow.dismiss();
			}
		}
	}
	
	
}
