/*
 * A web dialog that acts on callback URLs by their authority. "webview" and "close" hide it,
 * through the proxy when one was given or by dismissing otherwise. "setsize" resizes the web view
 * from width and height query parameters on the UI thread. Page load start and finish are logged
 * and then handled by IkkWebDialog.
 */
package com.pelberen.local;

import android.content.Context;
import android.net.Uri;

import com.pelberen.view.IkkWebDialog;

import java.net.URI;
import java.util.Set;

public class IkkLocalWebDialog extends IkkWebDialog {

    /**
     * Null when the one-argument constructor is used; closeWeb decides from this whether to
     * dismiss.
     */
    IkkLocalProxy proxy;

    public IkkLocalWebDialog(Context context) {
        this(context, null);
    }

    public IkkLocalWebDialog(Context context, IkkLocalProxy proxy) {
        super(context);
        this.proxy = proxy;
    }

    /**
     * With a proxy, hiding is left to proxy.hideWeb, so dismiss is never called.
     */
    void closeWeb() {
        if (proxy != null)
            proxy.hideWeb();
        else
            dismiss();
    }

    @Override
    public Boolean onJSCallback(String url) {
        URI uri = URI.create(url);
        String authority = uri.getAuthority();
        if (authority.equals("webview")) {
            closeWeb();
            return false;
        }
        if (authority.equals("close")) {
            // 点击关闭按钮关闭web dialog
            utils.log.s("onJSCallback:" + url);
            closeWeb();
            return false;
        }
        // A missing parameter keeps the current value. For example, at 600x400, setsize?width=800
        // gives 800x400.
        if (authority.equals("setsize")) {
            try {
                Uri u = Uri.parse(url);
                final int oriWidth = this.web.getLayoutParams().width;
                final int oriHeight = this.web.getLayoutParams().height;
                int width = oriWidth;
                int height = oriHeight;
                Set<String> names = u.getQueryParameterNames();
                if (names.contains("width")) {
                    width = Integer.parseInt(u.getQueryParameter("width"));
                }
                if (names.contains("height")) {
                    height = Integer.parseInt(u.getQueryParameter("height"));
                }
                // Final copies so the anonymous Runnable can capture them.
                final int f_width = width;
                final int f_height = height;
                // setSize is posted only when at least one dimension actually changes.
                if (oriWidth != width || oriHeight != height) {
                    utils.thread.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            setSize(f_width, f_height);
                        }
                    });
                }
            } catch (Exception e) {
                // A non-numeric width or height makes Integer.parseInt throw
                // NumberFormatException, which lands here and leaves the size unchanged.
                e.printStackTrace();
            }
        }

        // Reached for setsize and for any authority not handled above; both close paths return
        // false instead.
        return true;
    }

    @Override
    public Boolean onStartLoading(String url) {
        utils.log.d("开始加载:" + url);
        return super.onStartLoading(url);
    }

    @Override
    public Boolean onFinishLoading(String url) {
        utils.log.d("加载完成:" + url);
        return super.onFinishLoading(url);
    }
}
