/*
 * A FrameLayout base that keeps the shared utils, its creating context and an optional owning
 * dialog; bindLayout fills it from a layout id, and setData and onDestroy are empty hooks for
 * subclasses.
 */
package com.pelberen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pelberen.Ikk;
import com.pelberen.constants.ParamKeys;
import com.pelberen.utils.IkkUtils;

import java.util.HashMap;

public class IkkFrameLayout extends FrameLayout {
	protected IkkUtils utils;
	Context _context;
	protected Dialog dialog;

	public IkkFrameLayout(Context context) {
		super(context);
		utils = Ikk.getInstance().utils;
		_context = context;
	}
	
	public void setDialog(Dialog d) {
		dialog = d;
	}
	
	public void bindLayout(int id){
		LayoutInflater inflater = LayoutInflater.from(_context);
		// Passing this as the root attaches the inflated views as children of this layout.
		inflater.inflate(id, this);
	}
	
	public void setData(HashMap<ParamKeys, String> item) {
		
	}
	
	
	public void onDestroy(){
		
	}

}
