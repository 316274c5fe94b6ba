/*
 * Runs a splash screen: it plays numbered asset images as a one-shot frame animation, then opens
 * the activity named in manifest meta-data and finishes. onCreate loads the images, reads the
 * target class name and the per-frame delay from meta-data, builds the animation and schedules
 * startNextActivity for the moment the last frame ends. The animation itself starts only once the
 * window has focus.
 */
package com.pelberen.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import com.pelberen.Ikk;
import com.pelberen.utils.IkkUtils;

import java.util.ArrayList;

public class IkkLaunchView extends Activity {
	private ArrayList<Drawable> imageList;
	
	private AnimationDrawable anima;
	private int _everyViewDelayTime = 2000;
	private final String IMAGE_FILENAME = "pelberen/launch_%d.png";
	private String _nextActivityName;
	private final String MAIN_ACTIVITY_NAME = "com.pelberen.intent.main";
	private final String LAUNCHVIEW_DELAY = "com.pelberen.intent.delaytime";
	IkkUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		utils = Ikk.getInstance().utils;
		Ikk.getInstance().resetActivity(this);
		imageList = new ArrayList<Drawable>();
		int count = 0;
		// load launch_0.png, launch_1.png, ... until one is missing
		while (true) {
			// The next index equals the number of images loaded, so launch_0, launch_1 and onward
			// load until the first missing one; a gap ends the sequence.
			count = imageList.size();

			String path = String.format(IMAGE_FILENAME, count);
			Drawable img = utils.assets.getAssetsDrawable(path);
			if (img != null) {
				imageList.add(img);
			}else{
				break;
			}
		}

		_nextActivityName = utils.info.getMetaDataStr(MAIN_ACTIVITY_NAME, this);
		// A leading dot marks a name relative to the package, so ".Main" becomes the package name
		// followed by ".Main".
		if(_nextActivityName.startsWith(".")){
			_nextActivityName = utils.info.getPackageName() + _nextActivityName;
		}
		
		
		String delayViewTime = utils.info.getMetaDataStr(LAUNCHVIEW_DELAY, this);
		if(delayViewTime != null && !"".equals(delayViewTime)){
			// The value is milliseconds per frame; a non-numeric value makes parseInt throw.
			_everyViewDelayTime = Integer.parseInt(delayViewTime);
		}

		int launchViewShowTime = 0;
		if (imageList.size() > 0) {
			launchViewShowTime = startLaunchView();
		}
		
		// With 3 images at 2000 ms each, the next activity starts after 6001 ms; with no images,
		// after 1 ms.
		utils.thread.runDelay(new Runnable(){
			@Override
			public void run() {
				startNextActivity();
			}
		}, launchViewShowTime + 1);

	}

	private void startNextActivity() {
		try {
			Intent newIntent = new Intent(getApplicationContext(), Class.forName(_nextActivityName));
			startActivityForResult(newIntent, 11);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		} catch (Exception e) {
			// Any failure, such as an unknown class name, becomes a RuntimeException carrying the
			// target name, and finish() is then not reached.
			throw new RuntimeException("#无法找到目标Activity:" + _nextActivityName);
		}
		finish();
	}

	private int startLaunchView() {
		if (imageList.size() > 0) {
			anima = new AnimationDrawable();
			anima.setOneShot(true);
			for (int i = 0; i < imageList.size(); i++) {
				anima.addFrame(imageList.get(i), _everyViewDelayTime);
			}
			
			if(anima.getNumberOfFrames() > 0){
				ImageView imageView = new ImageView(this);
				imageView.setBackgroundColor(getResources().getColor(utils.assets.getColorId("launchbg")));
				setContentView(imageView);
				imageView.setImageDrawable(anima);
				imageView.getRootView().setBackgroundColor(Color.WHITE);
			}
		}
		// The total play time, frame count times the delay per frame.
		return (imageList.size() * _everyViewDelayTime);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The drawable is started here rather than in onCreate because an AnimationDrawable needs
		// to be attached to a window before it can run.
		if (anima != null)
			anima.start();
	}
	
}
