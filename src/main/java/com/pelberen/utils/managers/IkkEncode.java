/*
 * String codecs built on java.net and MessageDigest, plus a JSON bridge over org.json. encodeSign
 * sorts the request fields and hashes them with md5. parse and stringify convert between JSON text
 * and plain Java maps and lists through the recursive fromJson and toJson.
 */
package com.pelberen.utils.managers;

import com.pelberen.constants.ParamKeys;
import com.pelberen.inter.managers.IIkkEncode;
import com.pelberen.utils.IkkCommon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * URL form encoding (UTF-8), md5, the request sign and JSON. parse gives HashMap, ArrayList and
 * plain values, or null for text that is not JSON.
 */
public class IkkEncode extends IkkCommon implements IIkkEncode {
	private static final String UTF8 = "UTF-8";

	/**
	 * escape and unescape do the same as urlEncode and urlDecode.
	 */
	@Override
	public String escape(String str) {
		return urlEncode(str);
	}

	@Override
	public String unescape(String crypto_escape) {
		return urlDecode(crypto_escape);
	}

	@Override
	public String urlEncode(String str) {
		try {
			// Form encoding, so a space becomes "+". Null gives "", and a failure returns the
			// input unchanged.
			return str == null ? "" : URLEncoder.encode(str, UTF8);
		} catch (Exception e) {
			return str;
		}
	}

	@Override
	public String urlDecode(String str) {
		try {
			return str == null ? "" : URLDecoder.decode(str, UTF8);
		} catch (Exception e) {
			return str;
		}
	}

	@Override
	public String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 keeps two hex digits per byte, e.g. byte -1 becomes "ff". A
				// null input fails inside the try and gives "".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * md5 of "k1=v1&k2=v2...appKey": entries sorted by key, without the sign itself, null as "".
	 */
	@Override
	public String encodeSign(HashMap<ParamKeys, String> postData, String appKey) {
		// Keys sort by their string form, so two keys with the same string form leave only one
		// entry.
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (Map.Entry<ParamKeys, String> entry : postData.entrySet()) {
			if (entry.getKey() != ParamKeys.SIGN) {
				sorted.put(entry.getKey().toString(), entry.getValue() == null ? "" : entry.getValue());
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		// appKey is appended with no separator: fields a=1 and b=2 with key K hash "a=1&b=2K". An
		// empty map hashes the key alone.
		return md5(sb.append(appKey).toString());
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T parse(String text) {
		try {
			// Tries an object first, then an array; a bare value such as "5", or invalid text,
			// gives null.
			return (T) fromJson(new JSONObject(text));
		} catch (Exception e) {
			try {
				return (T) fromJson(new JSONArray(text));
			} catch (Exception ae) {
				return null;
			}
		}
	}

	private Object fromJson(Object value) throws Exception {
		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, fromJson(json.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(fromJson(array.get(i)));
			}
			return list;
		}
		// JSON null becomes Java null; numbers, strings and booleans pass through as org.json
		// gives them.
		return value == JSONObject.NULL ? null : value;
	}

	@Override
	public <T> String stringify(T object) {
		Object json = toJson(object);
		// A top-level string is quoted and escaped. Any other value prints via its toString, with
		// null as "null".
		return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
	}

	private Object toJson(Object value) {
		if (value instanceof Map) {
			JSONObject json = new JSONObject();
			try {
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
					json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
				}
			} catch (Exception e) {
				// A failing put stops the loop, keeping only the entries put before it.
				e.printStackTrace();
			}
			return json;
		}
		if (value instanceof List) {
			JSONArray array = new JSONArray();
			for (Object item : (List<?>) value) {
				array.put(toJson(item));
			}
			return array;
		}
		return value == null ? JSONObject.NULL : value;
	}
}
