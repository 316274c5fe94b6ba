package com.pelberen.inter;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;

/**
 * Every Boolean return here is boxed, so a null must not be unboxed by the caller.
 */
public interface IIkkWebViewHandler {
    /**
     * <pre>
     * 由IkkWebView调用，
     * 通知WebView开始加载URL
     * </pre>
     * @param URL <code>String</code>WebView要开始加载的URL
     */
    Boolean onStartLoading(String URL);

    /**
     * <pre>
     * 由IkkWebView调用，
     * 通知WebView: URL加载结束
     * </pre>
     * @param URL <code>String</code>WebView加载的URL
     */
    Boolean onFinishLoading(String URL);

    /**
     * <pre>
     * 由IkkWebView调用，
     * 通知WebView: URL加载过程中失败
     * </pre>
     * @param URL <code>String</code>WebView加载的URL
     */
    Boolean onFailLoading(String URL);

    /**
     * <pre>
     * 由IkkWebView调用，
     * 通知WebView: 页面发起的 JS 回调
     * </pre>
     * @param URL <code>String</code>JS 回调传入的内容
     */
    Boolean onJSCallback(String URL);

    /**
     * <pre>
     * 由IkkWebView调用
     * 拦截 页面发起的 JS 弹框提示请求
     * </pre>
     * @param url <code>String</code> 发起请求的 页面 url
     * @param message <code>String</code> 弹框提示 消息
     * @param result <code>JsResult</code> 弹框确认 引用
     */
    Boolean onKuyouJsAlert(String url, String message, JsResult result);

    /**
     * <pre>
     * 由IkkWebView调用
     * 拦截 页面发起的 JS 弹框接收接收消息的请求
     * </pre>
     * @param url <code>String</code> 发起请求的 页面 url
     * @param message <code>String</code> 弹框提示 消息
     * @param result <code>JsPromptResult</code> 弹框确认 引用
     */
    Boolean onKuyouJsPrompt(String url, String message, String defaultValue, JsPromptResult result);

    /**
     * <pre>
     * 由IkkWebView调用
     * 拦截 页面发起的 JS 弹框确认请求
     * </pre>
     * @param url <code>String</code> 发起请求的 页面 url
     * @param message <code>String</code> 弹框提示 消息
     * @param result <code>JsResult</code> 弹框确认 引用
     */

    Boolean onKuyouJsConfirm(String url, String message, JsResult result);


    /**
     * <pre>
     * 由IkkWebView调用
     * 执行给定的 JS 代码
     * </pre>
     */
    void evalJS(String jsStr);
}
