/*
 * Hosts an IkkWebView inside a dialog and acts as its handler, in the same way as the web
 * activity. The constructor registers the dialog as the view's handler, sets it as content and
 * makes the status bar transparent or translucent depending on the API level. onStartLoading opens
 * four fixed schemes through an ACTION_VIEW intent on the stored context. Any failure there is
 * silent. JavaScript alerts, confirms and prompts are logged and confirmed at once, and the load
 * methods only prefix the path before passing it to the view.
 */
package com.pelberen.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.pelberen.Ikk;
import com.pelberen.inter.IIkkWebViewHandler;
import com.pelberen.inter.managers.IIkkDevice;
import com.pelberen.utils.IkkUtils;

public class IkkWebDialog extends Dialog implements IIkkWebViewHandler {
    protected IkkWebView web;
    protected IkkUtils utils;
    Context context;

    public IkkWebDialog(Context context) {
        // The style comes through Ikk.getInstance() because the utils field is assigned only after
        // super() returns.
        super(context, Ikk.getInstance().utils.assets.getStyleId("dialog"));
        this.context = context;
        utils = Ikk.getInstance().utils;
        web = new IkkWebView(context);
        setWebViewHanlder(this);
        setContentView(web);
        setTranslucentStatus();
    }

    @SuppressLint("NewApi")
    private void setTranslucentStatus(){

        // From Lollipop on, content is laid out behind a transparent status bar; older versions
        // only add the translucent status flag.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            //全透明
            final Window window = getWindow();
            View decorView = window.getDecorView();
            // LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE keeps
            // the insets fixed when the bars change.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            // The window must draw the system bar backgrounds for setStatusBarColor to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }else{
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    public void setWebViewHanlder(IIkkWebViewHandler webHandler) {
        web.setWebViewHanlder(webHandler);
    }

    public void setSize(int w, int h) {
        web.setWebViewRect(0, 0, w, h);
    }

    public void fullScreen() {
        IIkkDevice.Size s = utils.device.getScreenSize();
        setSize(s.getWidth(), s.getHeight());
    }


    public void loadUrl(String url) {
        web.loadUrl(url);
    }

    public void loadAssetUrl(String url) {
        web.loadUrl("file:///android_asset/" + url);
    }

    public void loadLocalUrl(String url) {
        web.loadUrl("file://" + url);
    }

    @Override
    public Boolean onStartLoading(String url) {

        try{

            // Only these four prefixes are diverted; every other URL gets false, the same as a
            // failed launch.
            if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto:") || url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The stored constructor context starts the activity; any exception, such as no
                // app for the scheme, is caught and returns false.
                context.startActivity(intent);
                return true;
            }else{
                return false;
            }
        }catch(Exception e){
            return false;
        }
    }

    @Override
    public Boolean onFinishLoading(String url) {
        return false;
    }

    @Override
    public Boolean onFailLoading(String url) {
        return false;
    }

    @Override
    public Boolean onJSCallback(String js) {
        utils.log.s("onJSCallback::" + js);
        return true;
    }

    @Override
    public void evalJS(String javascriptCode) {
        web.evalJS(javascriptCode);
    }

    @Override
    public Boolean onKuyouJsAlert(String url, String message, JsResult result) {
        utils.log.s("onKuyouJsAlert::" + url + "::" + message);
        // Confirming resolves the page's dialog immediately with no UI shown.
        result.confirm();
        return true;
    }

    @Override
    public Boolean onKuyouJsConfirm(String url, String message, JsResult result) {
        utils.log.s("onKuyouJsConfirm::" + url + "::" + message);
        result.confirm();
        return true;
    }

    @Override
    public Boolean onKuyouJsPrompt(String url, String message, String defaultValue, JsPromptResult result) {
        utils.log.s("onKuyouJsPrompt::" + url + "::" + message + "::" + defaultValue);
        // The prompt is confirmed without passing a value, so the page receives no typed input.
        result.confirm();
        return true;
    }
}
