/*
 * WebView that reports page and JavaScript events to an optional IIkkWebViewHandler. The two inner
 * clients turn WebView callbacks into calls on this view's own handler methods, which pass each
 * event on to _handler through utils.thread.run. Start-of-load and JS dialog events block on a
 * CountDownLatch until the handler answers, so its Boolean decides what the WebView does; finish,
 * failure and JS-scheme callbacks return true without waiting. A URL whose scheme equals
 * _jsSchemeName goes to onJSCallback instead of being loaded, and evalJS runs script on the main
 * thread.
 */
package com.pelberen.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.pelberen.Ikk;
import com.pelberen.inter.IIkkWebViewHandler;
import com.pelberen.utils.IkkUtils;

import java.net.URI;
import java.util.concurrent.CountDownLatch;

public class IkkWebView extends WebView implements IIkkWebViewHandler{

	private IIkkWebViewHandler _handler;
	String _jsSchemeName = "js";
	/**
	 * Read from the Ikk singleton once, when the view is built.
	 */
	IkkUtils utils = Ikk.getInstance().utils;

	@SuppressLint("SetJavaScriptEnabled")
	public IkkWebView(Context context) {
		super(context);

		setFocusable(true);
		setFocusableInTouchMode(true);

		getSettings().setSupportZoom(false);
		getSettings().setUseWideViewPort(false);
		getSettings().setJavaScriptEnabled(true);

		setWebViewClient(new KuyouWebViewClient());
		setWebChromeClient(new KuyouWebChromeClient());
	}

	/**
	 * May stay null; every handler method checks for it and then returns its default.
	 */
	public void setWebViewHanlder(IIkkWebViewHandler handler) {
		this._handler = handler;
	}

	public void setScalesPageToFit(boolean scalesPageToFit) {
		// Only toggles zoom support; the wide-viewport setting stays off.
		getSettings().setSupportZoom(scalesPageToFit);
	}
	
	public void setJSSchemeName(String schemeName) {
		this._jsSchemeName = schemeName;
	}

	public void setWebViewRect(int left, int top, int maxWidth, int maxHeight) {
		// The margins fix the top-left corner, and the width and height set next replace the
		// WRAP_CONTENT sizes passed to the constructor.
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		frameLayoutParams.leftMargin = left;
		frameLayoutParams.topMargin = top;
		frameLayoutParams.width = maxWidth;
		frameLayoutParams.height = maxHeight;
		frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		setLayoutParams(frameLayoutParams);
	}
	
	@Override
	@SuppressLint("NewApi")
	public void evalJS(final String javascriptCode) {
		utils.thread.runOnMain(new Runnable() {

			@Override
			public void run() {
				// evaluateJavascript needs KitKat, so older versions run the code as a javascript:
				// URL; on newer versions the result value is ignored.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					loadUrl("javascript:" + javascriptCode);
				} else {
					evaluateJavascript("javascript:" + javascriptCode,
							new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String s) {
								}
							});
				}
			}
		});
	}
	
	public void setMatchParent() {
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(frameLayoutParams);
	}

	class KuyouWebChromeClient extends WebChromeClient {

		/**
		 * Returns true for every call, so every JS dialog is first offered to the handler.
		 */
		private Boolean isCallbackable(String url, String message)
		{
			return true;
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			if (isCallbackable(url, message)) {
				// When the handler returns true the alert is confirmed here and the default dialog
				// is skipped; for confirm and prompt below, the handler must settle the result
				// itself.
				if (onKuyouJsAlert(url, message, result)) {
					result.confirm();
					return true;
				}
			}
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			if (isCallbackable(url, message)) {
				if (onKuyouJsConfirm(url, message, result)) {
					return true;
				}
			}
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			if (isCallbackable(url, message)) {
				if (onKuyouJsPrompt(url, message, defaultValue, result)) {
					return true;
				}
			}
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

	}

	class KuyouWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
			try {
				// A URL that URI cannot parse, or one without a scheme, fails inside this try; the
				// error is logged and the URL is passed on as an ordinary load.
				URI uri = URI.create(urlString);
				if (uri != null && uri.getScheme().equals(_jsSchemeName)) {
					return onJSCallback(urlString);
				}
			} catch (Exception e) {
				utils.log.s("Failed to create URI from url");
			}
			// Returning true stops the WebView from loading the URL, so the handler's answer
			// decides whether navigation goes ahead.
			return onStartLoading(urlString);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			onFinishLoading(url);
		}
		
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {
			super.onReceivedError(view, request, error);
			// super hands a main-frame error to the overload below, which reports it. This one
			// reports the failed subresources, so the URL may not be the page's own.
			if (!request.isForMainFrame()) {
				onFailLoading(request.getUrl().toString());
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Reports failingUrl on every call of this older overload.
			onFailLoading(failingUrl);
		}
		
	}
	
	// IkkWebviewHandler implements
	
	@Override
	public Boolean onStartLoading(final String url) {
		// The one-element array lets the runnable write the answer; it starts false, so with no
		// handler the WebView loads the URL normally.
		final Boolean[] ret = new Boolean[] { false };
		// A count of one makes await block the calling thread until the handler has returned.
		final CountDownLatch latch = new CountDownLatch(1);
		if (_handler != null) {
			utils.thread.run(new Runnable() {
				@Override
				public void run() {
					ret[0] = _handler.onStartLoading(url);
					latch.countDown();
				}
			});
			try {
				// If the wait is interrupted, the error is logged and ret[0] is returned as it
				// stands, possibly still false.
				latch.await();
			} catch (Exception e) {
				utils.log.s("onStartLoading exception.");
				e.printStackTrace();
			}
		}
		return ret[0];
	}
	
	@Override
	public Boolean onFinishLoading(final String url) {
		// The handler runs without waiting, and true is returned whether or not a handler is set.
		if (_handler != null) {
			utils.thread.run(new Runnable() {
				@Override
				public void run() {
					_handler.onFinishLoading(url);
				}
			});
		}
		return true;
	}
	
	@Override
	public Boolean onFailLoading(final String url) {
		if (_handler != null) {
			utils.thread.run(new Runnable() {
				@Override
				public void run() {
					_handler.onFailLoading(url);
				}
			});
		}
		return true;
	}

	@Override
	public Boolean onJSCallback(final String url) {
		// Always returns true, so a JS-scheme URL is never loaded by the WebView, even without a
		// handler.
		if (_handler != null) {
			utils.thread.run(new Runnable() {
				@Override
				public void run() {
					_handler.onJSCallback(url);
				}
			});
		}
		return true;
	}

	@Override
	public Boolean onKuyouJsAlert(final String url, final String message, final JsResult result) {
		// Same blocking pattern as onStartLoading; a false answer lets the WebView show its
		// default alert.
		final Boolean[] ret = new Boolean[] { false };
		final CountDownLatch latch = new CountDownLatch(1);
		if (_handler != null) {
			utils.thread.run(new Runnable() {
				@Override
				public void run() {
					ret[0] = _handler.onKuyouJsAlert(url, message, result);
					latch.countDown();
				}
			});
			try {
				latch.await();
			} catch (Exception e) {
				utils.log.s("onStartLoading exception.");
				e.printStackTrace();
			}
		}
		return ret[0];
	}

	@Override
	public Boolean onKuyouJsConfirm(final String url, final String message, final JsResult result) {
		final Boolean[] ret = new Boolean[] { false };
		final CountDownLatch latch = new CountDownLatch(1);
		if (_handler != null) {
			utils.thread.run(new Runnable() {
				@Override
				public void run() {
					ret[0] = _handler.onKuyouJsConfirm(url, message, result);
					latch.countDown();
				}
			});
			try {
				latch.await();
			} catch (Exception e) {
				utils.log.s("onStartLoading exception.");
				e.printStackTrace();
			}
		}
		return ret[0];
	}

	@Override
	public Boolean onKuyouJsPrompt(final String url, final String message,
			final String defaultValue, final JsPromptResult result) {
		final Boolean[] ret = new Boolean[] { false };
		final CountDownLatch latch = new CountDownLatch(1);
		if (_handler != null) {
			utils.thread.run(new Runnable() {
				@Override
				public void run() {
					ret[0] = _handler.onKuyouJsPrompt(url, message, defaultValue, result);
					latch.countDown();
				}
			});
			try {
				latch.await();
			} catch (Exception e) {
				utils.log.s("onStartLoading exception.");
				e.printStackTrace();
			}
		}
		return ret[0];
	}

}
