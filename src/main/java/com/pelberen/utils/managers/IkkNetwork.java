/*
 * Wraps Android connectivity queries and blocking HTTP GET and POST over HttpURLConnection. onLoad
 * starts a dedicated HandlerThread, and the callback overloads of doGet and doPost post the
 * blocking call onto that thread's looper through utils.thread, so onLoad must run before them.
 * Map-parameter overloads flatten the map with params2str, then append it to the URL for GET or
 * send it as the form body for POST. A null result from a blocking call reaches callbacks as
 * FAILED, and any non-null string as SUCCESS. getNetworkType combines isConnected, isWifi and the
 * telephony classification.
 */
package com.pelberen.utils.managers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;

import com.pelberen.constants.KeyCode;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.inter.IAPICallback;
import com.pelberen.inter.managers.IIkkNetwork;
import com.pelberen.utils.IkkCommon;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;

public class IkkNetwork extends IkkCommon implements
		IIkkNetwork {

	/**
	 * Its looper runs every asynchronous request, so those requests queue up and execute one at a
	 * time on this single thread.
	 */
	HandlerThread htNetwork;

	// 超时时间
	private final int TIMEOUT_IN_MILLIS = 5000;
	@Override
	public Boolean onLoad()
	{
		// 初始化
		htNetwork = new HandlerThread("kuyounetwork");
		// The thread has to be started here, or getLooper cannot supply a looper to the
		// asynchronous doGet and doPost overloads.
		htNetwork.start();
		return super.onLoad();
	}

	@Override
	public Boolean isConnected()
	{
		Boolean bool = false;
		if (getContext() != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo networkinfo = connectivityManager
						.getActiveNetworkInfo();
				// The result is true only when an active network exists, is connected and is in
				// the CONNECTED state; a missing context or ConnectivityManager leaves it false.
				if (networkinfo != null && networkinfo.isConnected()
						&& networkinfo.getState() == NetworkInfo.State.CONNECTED) {
					bool = true;
				}
			}
		}
		s("isConnected:" + bool);
		return bool;
	}

	@Override
	public Boolean isWifi() {
		Boolean bool = false;// 返回值

		if (context != null) {
			ConnectivityManager connectivitymanager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivitymanager != null) {
				NetworkInfo networkinfo = connectivitymanager
						.getActiveNetworkInfo();// 判断活动互联网类型
				// A null active network also counts as not WiFi, so a device with no network at
				// all gets false rather than an exception.
				if (networkinfo == null || networkinfo.getType() != ConnectivityManager.TYPE_WIFI) {// 判断互联网是mobile类型
					bool = false;// 不是wifi
				} else {
					bool = true;// 是wifi
				}
			}
		}
		s("isWifi:" + bool);

		return bool;
	}

	/**
	 * Maps the radio type to a generation: GPRS, EDGE, CDMA, 1xRTT and IDEN give 2G; UMTS, EHRPD,
	 * the EVDO kinds and the HSPA kinds give 3G; LTE gives 4G. Unknown types, a null context or
	 * any exception give NETWORK_NO. The early returns skip the log call at the end, so only
	 * NETWORK_NO results are logged.
	 */
	KeyCode getNetworkClass() {
		KeyCode ret = KeyCode.NETWORK_NO;
		try {
			if (context != null) {
				TelephonyManager telephonymanager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				int i = telephonymanager.getNetworkType();

				switch (i) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					ret = KeyCode.NETWORK_2G;
					return ret;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					ret = KeyCode.NETWORK_3G;
					return ret;
				case TelephonyManager.NETWORK_TYPE_LTE:
					ret = KeyCode.NETWORK_4G;
					return ret;
				default:
					ret = KeyCode.NETWORK_NO;
					break;
				}
			}
		} catch (Exception ex) {
			ret = KeyCode.NETWORK_NO;
		}
		s("getNetworkClass:" + ret);
		return ret;
	}

	@Override
	public String chgHost2IP(String host) {
		s("chgHost2IP:" + host);
		// getByName may block on a DNS lookup; when resolution fails, the input host string itself
		// is returned.
		String IPAddress = host; // 定义传回结果，默认为传进来的host
		InetAddress inetAddress = null;
		try {
			inetAddress = InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return IPAddress;
		}
		if (inetAddress != null) {
			IPAddress = inetAddress.getHostAddress();
		}
		s("chgHost2IP:" + IPAddress);
		return IPAddress;
	}

	@Override
	public void openSetting(Activity activity) {
		s("openSetting:" + activity);

		// The "/" action is replaced by ACTION_VIEW below, so the explicit settings component
		// alone picks the screen that opens.
		Intent intent = new Intent("/");
        ComponentName cm = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
        intent.setComponent(cm);
        intent.setAction(Intent.ACTION_VIEW);

        // Request code 0 is what the activity's onActivityResult receives when the settings screen
        // returns.
        activity.startActivityForResult(intent,0);
	}

	@Override
	public String doGet(String url) {
		s("doGet:" + url);
		String result = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			URL httpurl = new URL(url);
			conn = (HttpURLConnection) httpurl.openConnection();
			conn.setReadTimeout(TIMEOUT_IN_MILLIS);
			conn.setConnectTimeout(TIMEOUT_IN_MILLIS);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			// Only a 200 response is read; any other status, or any exception, leaves result null,
			// which the callback overloads report as FAILED.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				baos = new ByteArrayOutputStream();
				int len = -1;
				byte[] buf = new byte[128];

				while ((len = is.read(buf)) != -1) {
					baos.write(buf, 0, len);
				}
				baos.flush();
				// toString decodes the collected bytes with the platform default charset.
				result = baos.toString();
				s("doGet result:" + result);
			}
		} catch (Exception e) {
			s("doGet exception:" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					s("doGet is.close:" + e.getMessage());
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					s("doGet baos.close:" + e.getMessage());
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;
	}

	@Override
	public String params2str(HashMap<ParamKeys, String> params) {
		// 组装param
		if (params != null && params.keySet().size() != 0) {
			StringBuilder sb = new StringBuilder();
			String val;
			for (ParamKeys key : params.keySet()) {
				val = utils.encode.escape(params.get(key));
				sb.append(key + "=" + val + "&");
			}
			if (sb.length() > 0) {
				// Drops the trailing '&' left by the loop.
				sb.setLength(sb.length() - 1);
			}

			return sb.toString();
		} else {
			return "";
		}
	}

	private String appendParams2Url(String url, String paramStr) {
		if (!"".equals(paramStr) && paramStr != null) {
			url += new StringBuilder(url.indexOf("?") > 0 ? "&" : "?").append(
					paramStr).toString();
		}

		return url;
	}

	@Override
	public String doGet(String urlStr, HashMap<ParamKeys, String> params) {
		return doGet(appendParams2Url(urlStr, params2str(params)));
	}

	@Override
	public void doGet(final String urlStr, final IAPICallback callback) {
		utils.thread.run(new Runnable() {

			@Override
			public void run() {
				// The callback runs on the network thread, not the main thread, and receives URL
				// plus RESULT, which is null on failure.
				HashMap<ParamKeys, String> map = new HashMap<ParamKeys, String>();
				map.put(ParamKeys.URL, urlStr);

				String result = doGet(urlStr);
				RetCode code = (result == null) ? RetCode.FAILED
						: RetCode.SUCCESS;
				map.put(ParamKeys.RESULT, result);
				callback.OnComplete(code, map);
			}
		}, htNetwork.getLooper());
	}

	@Override
	public void doGet(String urlStr, HashMap<ParamKeys, String> params,
			IAPICallback callback) {
		doGet(appendParams2Url(urlStr, params2str(params)), callback);
	}

	@Override
	public String doPost(String url, String param) {
		s("doPost:" + url + ", " + param);
		PrintWriter out = null;
		BufferedReader in = null;
		String result = null;
		try {
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			HttpURLConnection conn = (HttpURLConnection) realUrl
					.openConnection();
			// 設置維持連結
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			conn.setRequestProperty("charset", "utf-8");
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setReadTimeout(TIMEOUT_IN_MILLIS);
			conn.setConnectTimeout(TIMEOUT_IN_MILLIS);

			// 获取URLConnection对象对应的输出流
			if (param != null && !param.trim().equals("")) {
				// A body is written only when param is non-blank. PrintWriter encodes it with the
				// default charset, whatever the declared charset header says.
				out = new PrintWriter(conn.getOutputStream());
				// 發送請求參數
				out.print(param);
				// flush輸出流的緩衝
				out.flush();
			}

			in = new BufferedReader(
					new InputStreamReader(conn.getInputStream()));
			// Set before reading, so an empty response body returns "" (SUCCESS). An exception
			// thrown before this point, such as a failed connection, leaves null.
			result = "";
			String line;
			while ((line = in.readLine()) != null) {
				// readLine strips line terminators, so a multi-line body comes back joined with no
				// newlines.
				result += line;
			}

		} catch (Exception e) {
			s("doPost exception:" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				s("doPost out|in.close:" + ex.getMessage());
				ex.printStackTrace();
			}
		}
		s("dopost result:" + result);
		return result;
	}

	@Override
	public String doPost(String url, HashMap<ParamKeys, String> params) {
		String paramStr = params2str(params);
		return doPost(url, paramStr);
	}

	@Override
	public void doPost(final String url, final String param,
			final IAPICallback callback) {
		utils.thread.run(new Runnable() {

			@Override
			public void run() {
				// Runs on the network thread; info also carries the original PARAMS string
				// alongside URL and RESULT.
				String ret = doPost(url, param);
				RetCode code = (ret == null) ? RetCode.FAILED : RetCode.SUCCESS;
				HashMap<ParamKeys, String> info = new HashMap<ParamKeys, String>();
				info.put(ParamKeys.URL, url);
				info.put(ParamKeys.PARAMS, param);
				info.put(ParamKeys.RESULT, ret);
				callback.OnComplete(code, info);
			}
		}, htNetwork.getLooper());
	}

	@Override
	public void doPost(String url, HashMap<ParamKeys, String> params,
			IAPICallback callback) {
		String paramStr = params2str(params);
		doPost(url, paramStr, callback);
	}

	@Override
	public KeyCode getNetworkType() {
		// The checks run in order: no connection gives NETWORK_NO, WiFi gives NETWORK_WIFI, and
		// anything else gives the telephony generation.
		return (!isConnected()) ? KeyCode.NETWORK_NO : ((isWifi()) ? KeyCode.NETWORK_WIFI
				: getNetworkClass());
	}
}
