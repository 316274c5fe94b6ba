/*
 * Gives the user feedback on Android: short toasts, modal alert dialogs, timed popup tips and a
 * shared loading dialog. Each loading request is tracked by its text in a set. The one
 * IkkLoadingDialog stays up while the set has entries and is dismissed once the set is empty,
 * either through hideLoading calls or when a countdown clears everything. onLoad must run first
 * because it creates the set and the default click listener. A second, separate IkkDialogLoading
 * is shown and hidden on its own and is not tracked by the set.
 */
package com.pelberen.utils.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.pelberen.constants.KeyCode;
import com.pelberen.inter.managers.IIkkTips;
import com.pelberen.utils.IkkCommon;
import com.pelberen.view.IkkDialogLoading;
import com.pelberen.view.IkkLoadingDialog;
import com.pelberen.view.IkkTipWindowManage;

import java.util.HashSet;
import java.util.Set;

/**
 * 管理文字提示，对话框提示，Toast提示等。
 * 
 * 管理唯一的loading提示。
 */
public class IkkTips extends IkkCommon implements IIkkTips {
	/**
	 * A listener that does nothing, used when showDialog gets no listeners, so the single default
	 * button only closes the dialog.
	 */
	DialogInterface.OnClickListener _defaultClick;
	IkkLoadingDialog _loading;
	/**
	 * Texts of the pending loading requests. Equal texts collapse to one entry, so a single
	 * hideLoading with that text clears it however many times it was shown.
	 */
	Set<String> _loadings;
	/**
	 * Timeout for the loading dialog. It is restarted by every showLoading and by every
	 * hideLoading that leaves entries in the set.
	 */
	CountDownTimer _countDownTimer;

	@Override
	public Boolean onLoad() {
		_defaultClick = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		_loadings = new HashSet<String>();
		return super.onLoad();
	}

	@Override
	public void showShort(final CharSequence showText) {
		s("showShort:" + showText + ", " + context);
		// The toast is skipped when there is no context or the text is null or empty. Otherwise it
		// is handed to utils.thread.run.
		if (context != null && showText != null && !"".equals(showText)) {
			utils.thread.run(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, showText, Toast.LENGTH_SHORT)
							.show();

				}
			});

		}
	}

	@Override
	public void showDialog(String tittle, String message, String[] tips,
			DialogInterface.OnClickListener[] listeners) {
		showDialog(context, tittle, message, tips, listeners);
	}

	@Override
	public void showDialog(Context context, String tittle, String message,
			String[] tips, DialogInterface.OnClickListener[] listeners) {
		s("showDialog:" + context + ", " + tittle + ", " + message);
		// With no button texts, one "确定" button is used.
		if (tips == null || tips.length == 0) {
			tips = new String[] { "确定" };
		}
		if (listeners == null || listeners.length == 0) {
			listeners = new DialogInterface.OnClickListener[] { _defaultClick };
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		if (tittle != null && !"".equals(tittle)) {
			builder.setTitle(tittle);
		}
		if (message != null && !"".equals(message)) {
			builder.setMessage(message);
		}
		String s;
		DialogInterface.OnClickListener listener;
		// Buttons are paired by index up to the shorter array, so 3 tips with 2 listeners give 2
		// buttons. Index 0 becomes the positive button and every later index is set as the
		// negative button, so with three pairs the third replaces the second.
		int count = Math.min(tips.length, listeners.length);
		for (int i = 0; i < count; i++) {
			s = tips[i];
			listener = listeners[i];
			if (i == 0) {
				builder.setPositiveButton(s, listener);
			} else {
				builder.setNegativeButton(s, listener);
			}

		}
		AlertDialog dialog = builder.create();
		dialog.show();
		
		 // The dialog can then be closed only by one of its buttons.
		 dialog.setCancelable(false); 
		 // 设置触摸对话框以外的地方不取消对话框
		 dialog.setCanceledOnTouchOutside(false);  

	}

	@Override
	public void showShort(KeyCode keycode) {
		String text = utils.config.getLang(keycode);
		if (utils.valid.isNullOrEmpty(text) == false) {
			showShort(text);
		}
	}

	@Override
	public void showShort(KeyCode keycode, Object param) {
		// The param is passed to getLang and then applied again through String.format.
		String text = utils.config.getLang(keycode, param);
		if (utils.valid.isNullOrEmpty(text) == false) {
			showShort(String.format(text, param));
		}
	}

	@Override
	public void showLoading(String text) {
		if (utils.valid.isNullOrEmpty(text)) {
			return;
		}
		if (_loadings.contains(text)){
			_loadings.remove(text);
		}
		_loadings.add(text);
		// Restarted before showing, so each new request gets the full timeout.
		resetCountDown();
		if (_loading == null) {
			_loading = new IkkLoadingDialog(getContext());
		}
		_loading.setText(text);
		_loading.show();
	}

	private void resetCountDown() {
		if (_countDownTimer != null) {
			_countDownTimer.cancel();
		}
		int countTime = utils.config.getConfig(
				KeyCode.COUNTDOWN_TIME_LOADING, 5000);
		// The interval equals the total time, so only onFinish matters; the default is 5000 ms
		// when the config key is unset.
		_countDownTimer = new CountDownTimer(countTime, countTime) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// 坚持到尽头，全清了
				_loadings.clear();
				// A null text skips removal, and since the set is already empty the dialog is
				// dismissed.
				hideLoading(null);
			}
		};
		_countDownTimer.start();
	}

	@Override
	public void hideLoading(final String text) {
		// On the main thread, like showLoading and the timeout, so the set and the dialog have
		// one thread.
		utils.thread.runOnMain(new Runnable() {
			@Override
			public void run() {
				if (utils.valid.isNullOrEmpty(text) == false) {
					if (_loadings.contains(text)) {
						_loadings.remove(text);
					}
				}

				// Example: show "A", show "B", hide "A" leaves {B}. The dialog stays up, still
				// showing the last text set, and the timer restarts.
				if (_loadings.size() == 0) {
					if (_loading != null) {
						_loading.dismiss();
						_loading = null;
					}
				} else {
					resetCountDown();
				}
			}
		});
	}

	@Override
	public Set<String> getLoadingList() {
		// Returns the live set itself, so changes by the caller affect which loads are pending.
		return _loadings;
	}

	/**
	 * The context must be an Activity, because it is cast before the popup is shown.
	 */
	@Override
	public void showKKTip(String content, int showTime) {
		// 弹出窗口
		IkkTipWindowManage.showPopupWindow((Activity) getContext(), content, showTime);
		
		
	}

	@Override
	public void showKKTip(String content) {
		// Shown for 3000 by default.
		showKKTip(content, 3000);
	}
	/**
	 * Created once on first use and reused after that. It is separate from _loading and its
	 * timeout.
	 */
	private IkkDialogLoading mIkkDialogLoading;
	@Override
	public void showLoadingDialog(String message) {
		// Loading弹窗
		
		if (mIkkDialogLoading ==null){
			mIkkDialogLoading = new IkkDialogLoading(getContext());
		}
		mIkkDialogLoading.setMessage(message);
		mIkkDialogLoading.show();
	}

	@Override
	public void hideLoadingDialog() {
		// The instance is dismissed but kept, so a later showLoadingDialog reuses it.
		if (mIkkDialogLoading!=null){
			mIkkDialogLoading.dismiss();
		}
	}
}
