/*
 * Shows a fullscreen dialog with a spinning image and a message that gains trailing dots every 800
 * ms. The constructor builds the dialog once through initView, looking up the style, layout,
 * animation and view ids by name through utils.assets. show() opens the dialog, posts the dot
 * runnable and attaches the rotation. dismiss(), or the dismiss listener after a touch outside,
 * removes the runnable, clears the animation and closes the dialog. The handler, the counter and
 * the message string are shared by the runnable and the public methods, so setMessage takes effect
 * on the next tick.
 */
package com.pelberen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelberen.Ikk;
import com.pelberen.utils.IkkUtils;

public class IkkDialogLoading {
	
	private String mSMessage = "";
	/**
	 * 加载圈
	 */
	private ImageView mLoadingView;
	
	/**
	 * 显示文字
	 */
	private TextView mTvMessage;
	/**
	 * 加载圈动画
	 */
	private Animation rotate;
	private Dialog dialog;
	
	/**
	 * 点点文字循环
	 */
	private String loadingDots[] = new String[] {"", ".", "..", "...","....",".....",".....","......."};
	
	private Runnable mMessageRunnable = new Runnable() {
        @Override
        public void run() {
        	
        	// count runs 1, 2, 3, 4, 5 and then wraps: at 5 it is reset to 0 and incremented to 1,
        	// so the text always carries one to five dots.
        	if(count == 5) {
        		count = 0;
        	}
        	count++;
			// A null or empty message falls back to the default text.
			if(mSMessage != null && !"".equals(mSMessage)){
				mTvMessage.setText(mSMessage+loadingDots[count]);
			}else{
			    mTvMessage.setText("正在查询订单"+loadingDots[count]);
			}
			// Reposts itself, so the text keeps cycling until dismissLoadingDialog removes this
			// runnable from the handler.
			mHandler.postDelayed(this, 800L);
		}
    };
    
    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so this object
     * must be created on a thread that has one, normally the UI thread.
     */
    private Handler mHandler = new Handler();

	private IkkUtils utils;
    
    private int count = 0;
    
    public IkkDialogLoading(Context _context) {
    	utils = Ikk.getInstance().utils;
    	initView(_context);
    }
    
    public void setMessage(String _message) {
    	mSMessage = _message;
    }
    
    public void initView(Context _context) {
        // Only the first call builds the dialog; a later call with another context changes
        // nothing.
        if(dialog == null) {
            dialog = new Dialog(_context, 
            		utils.assets.getStyleId("Dialog_Fullscreen"));
    		dialog.setCancelable(true);
    		dialog.setCanceledOnTouchOutside(true);
    		// A touch outside closes the dialog without dismiss(): the dots and the ring stop here too,
    		// unless the dialog was shown again before this posted call came.
    		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    		    @Override
    		    public void onDismiss(DialogInterface d) {
    		        if (!dialog.isShowing()) {
    		            dismissLoadingDialog();
    		        }
    		    }
    		});
    		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
    		{
    		    @Override
    		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    		        // Search and Back are consumed, so neither key closes the dialog; only a touch
    		        // outside or dismiss() does.
    		        switch(keyCode){
    		            case KeyEvent.KEYCODE_SEARCH :
    		                return true;
    		            case KeyEvent.KEYCODE_BACK :
    		                return true;
    		        }
    		        return false;
    		    }
    		});

    		View view = LayoutInflater.from(_context).inflate(utils.assets.getLayoutId("lav_loading"), null);
    		dialog.setContentView(view);
            
    		rotate = AnimationUtils.loadAnimation(_context, utils.assets.getDrawableId("rotate_anim"));
    		mLoadingView = (ImageView) view.findViewById(utils.assets.getID("loading"));
    		mTvMessage = (TextView) view.findViewById(utils.assets.getID("message"));
        }
    }
    
    
    public void show() {
        showLoadingDialog();
    }
    
    /**
     * 显示加载动画
     */
    private void showLoadingDialog() {
        
        // A second show() while visible posts no second runnable, which would otherwise make the
        // dots advance twice as fast.
        if(dialog.isShowing()) {
            /*
             * 如果是正在显示的loading动画，直接忽略掉
             */
        }else{
            dialog.show();
            if(mHandler != null && mMessageRunnable != null){
                // The first dot appears one tick, 800 ms, after the dialog opens.
                mHandler.postDelayed(mMessageRunnable, 800L);
            }
            if(mLoadingView != null && rotate != null){
                mLoadingView.setAnimation(rotate);
            }
        }
    }
    
    
    public void dismiss() {
        dismissLoadingDialog();
    }
    /**
     * 隐藏动画
     */
    private void dismissLoadingDialog() {
        
        if(mHandler != null){
            mHandler.removeCallbacks(mMessageRunnable);
        }
        if(mLoadingView != null){
            mLoadingView.clearAnimation();
        }
        // When the dialog is already hidden, only the timer and the animation are stopped.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
