/*
 * Hosts an IkkWebView in an activity and acts as its handler. onCreate reads the configured list
 * of URL prefixes that should open in external apps, creates the web view, registers itself and
 * loads the first non-empty intent extra among "url", "localurl" and "asseturl". onStartLoading
 * hands matching URLs to an ACTION_VIEW intent and shows a localized tip when no app can take
 * them. JavaScript alerts, confirms and prompts are logged and confirmed at once. The fields are
 * protected and the handler methods are public, so subclasses can reuse or override them.
 */
package com.pelberen.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.pelberen.Ikk;
import com.pelberen.constants.KeyCode;
import com.pelberen.inter.IIkkWebViewHandler;
import com.pelberen.inter.managers.IIkkDevice;
import com.pelberen.utils.IkkUtils;

import java.util.ArrayList;

public class IkkWebActivity extends Activity implements IIkkWebViewHandler {
    protected IkkWebView web;
    protected IkkUtils utils;
    private ArrayList<String> intentList ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils = Ikk.getInstance().utils;
        intentList = utils.config.getConfigArrayList(KeyCode.WEB_INTENT_LIST);
        // A missing config entry gives an empty list, so the loop in onStartLoading diverts
        // nothing.
        if (intentList == null ) {
            intentList = new ArrayList<String>() ;
        }
        web = new IkkWebView(this);
        setWebViewHanlder(this);
        setContentView(web);

        Intent intent =getIntent();
        String url = intent.getStringExtra("url");
        String localUrl = intent.getStringExtra("localurl");
        String assetUrl = intent.getStringExtra("asseturl");

        // Precedence is url, then localurl, then asseturl; with none set, the view stays blank.
        if (!utils.valid.isNullOrEmpty(url)) {
            loadUrl(url);
        } else if (!utils.valid.isNullOrEmpty(localUrl)) {
            loadLocalUrl(localUrl);
        } else if (!utils.valid.isNullOrEmpty(assetUrl)){
            loadAssetUrl(assetUrl);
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
        utils.log.s("loadUrl:" + url);
        web.loadUrl(url);
    }

    public void loadAssetUrl(String url) {
        utils.log.s("loadAssetUrl:" + url);
        web.loadUrl("file:///android_asset/" + url);
    }

    public void loadLocalUrl(String url) {
        utils.log.s("loadLocalUrl:" + url);
        web.loadUrl("file://" + url);
    }

    @Override
    public Boolean onStartLoading(String url) {

        String intentName = "";
        try {
            // hand configured schemes over to an external app
            for (String name : intentList) {
                // The first matching prefix wins, and true is returned once the URL has gone to
                // another app.
                if (url.startsWith(name)) {
                    intentName = name;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            }

            return false;
        } catch (ActivityNotFoundException anfe) {

            String tips = "未找到相关应用";

            // intentName holds the matched prefix, so "tel:" splits to "tel" and the tip key
            // becomes STR_NO_TEL.
            String [] nameArr=  intentName.split(":") ;
            if (nameArr.length > 0) {

                tips = utils.config.getLang(KeyCode.valueOf("STR_NO_"+nameArr[0].toUpperCase())) ;
            }
            // The URL is still reported as handled, so no page load follows the tip.
            utils.tips.showShort(tips);

            return true;
        }
        catch (Exception e) {
            // Any other exception leaves the URL alone by returning false, the same as a URL that
            // matches no prefix.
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
        // Confirming resolves the page's dialog immediately with no UI shown, so the script
        // continues as if the user had pressed OK.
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
        result.confirm();
        return true;
    }
}
