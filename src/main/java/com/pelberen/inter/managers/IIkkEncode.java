/*
 * String escape and unescape, URL encode and decode, MD5 hashing, signing of a ParamKeys map with
 * an app key, and generic parse and stringify helpers.
 */
package com.pelberen.inter.managers;

import com.pelberen.constants.ParamKeys;
import com.pelberen.inter.IIkkCommon;

import java.util.HashMap;

public interface IIkkEncode extends IIkkCommon {
    String escape(String str);

    String unescape(String crypto_escape);

    String urlEncode(String str);

    String urlDecode(String str);

    String md5(String str);
    String encodeSign(HashMap<ParamKeys, String> postData, String appKey);

    <T> T parse(String text);

    <T> String stringify(T object);
}
