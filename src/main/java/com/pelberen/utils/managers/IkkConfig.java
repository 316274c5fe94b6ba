/*
 * Holds the SDK's runtime settings in three enum-keyed maps: general config, script-engine options
 * and user-facing message templates. onLoad must run first, because it creates the maps, fills the
 * built-in defaults and seeds the messages from each KeyCode's description. loadAndSetConfig then
 * reads the JSON settings file (an external copy first, otherwise the bundled asset) and hands the
 * parsed object to setConfig, which overwrites matching defaults. The getters read the merged maps
 * and fall back to a default or a readable value when a key is missing or malformed.
 */
package com.pelberen.utils.managers;

import com.pelberen.constants.KeyCode;
import com.pelberen.inter.managers.IIkkConfig;
import com.pelberen.utils.IkkCommon;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class IkkConfig extends IkkCommon implements IIkkConfig {
	/**
	 * Holds only the "ConfigPath" entry, which getConfigPath reads back.
	 */
	HashMap<String, Object> _data;
	HashMap<KeyCode,Object> config;
	/**
	 * Script-engine options (OPEN, BIN, DEBUG), kept apart from config so the JSON "lua" section
	 * can only touch these keys.
	 */
	HashMap<KeyCode, Object> lua;
	HashMap<KeyCode, String> lang;

	@Override
	public Boolean onLoad() {
		// Every map is created here, so setConfig and every getter throw NullPointerException if
		// onLoad has not run.
		_data = new HashMap<>();
		_data.put("ConfigPath", "ikk.json");
		lua = new HashMap<>();
		// 默认情况下，不开启lua支持
		lua.put(KeyCode.OPEN, false);
		lua.put(KeyCode.BIN, "data.db");
		// An anonymous ArrayList subclass is used for the default; DebugLua casts whatever value
		// this key holds to ArrayList<String>.
		lua.put(KeyCode.DEBUG, new ArrayList<String>() {
			{
				// debug lua function ....
				add("lua/extern.lua");
				add("lua/Requires.lua");
			}
		});

		config = new HashMap<>();

		// Assumes nothing about the prefix format; readers get it back through
		// getConfigArrayList(WEB_INTENT_LIST).
		final ArrayList<String> webIntentList = new ArrayList<>();
		webIntentList.add("weixin://");
		webIntentList.add("alipays://");
		webIntentList.add("mailto:");
		webIntentList.add("tel:");

		config.put(KeyCode.WEB_INTENT_LIST, webIntentList);// 需交给外部应用打开的链接前缀
		config.put(KeyCode.CRASH_LOG_COUNT, 5);
		config.put(KeyCode.GAME_ID, 0);
		config.put(KeyCode.PACKAGE_ID, 0);
		config.put(KeyCode.CHANNEL_ID, 0);
		config.put(KeyCode.PLAT_ID, 0);
		config.put(KeyCode.USERLIST_MAX_COUNT, 3);
		config.put(KeyCode.DEBUG_MODE, false);
		/// ------------------默认值，可被ikk.json配置覆盖 start----------------------
		config.put(KeyCode.MAIN_ENTRY_PROXY, KeyCode.MAIN_ENTRY_PROXY.strValue());
		config.put(KeyCode.SECOND_ENTRY_PROXY, KeyCode.SECOND_ENTRY_PROXY.strValue());
		config.put(KeyCode.IMPL_ENTRY_PROXY, KeyCode.IMPL_ENTRY_PROXY.strValue());
		config.put(KeyCode.KEY_SDK_PARAM, KeyCode.KEY_SDK_PARAM.strValue());
		config.put(KeyCode.KEY_SDK_USERS, KeyCode.KEY_SDK_USERS.strValue());
		config.put(KeyCode.KEY_SDK_SMS_KEY, KeyCode.KEY_SDK_SMS_KEY.strValue());
		config.put(KeyCode.KEY_SDK_ORDER, KeyCode.KEY_SDK_ORDER.strValue());
		config.put(KeyCode.KEY_SDK_STAT, KeyCode.KEY_SDK_STAT.strValue());
		config.put(KeyCode.KEY_SDK_PAY_CHECK, KeyCode.KEY_SDK_PAY_CHECK.strValue());
		config.put(KeyCode.USER_REGISTER_URL, KeyCode.USER_REGISTER_URL.strValue());
		config.put(KeyCode.USER_LOGIN_URL, KeyCode.USER_LOGIN_URL.strValue());

		config.put(KeyCode.SDK_SMS_URL, KeyCode.SDK_SMS_URL.strValue());
		config.put(KeyCode.SDK_PARAM_URL, KeyCode.SDK_PARAM_URL.strValue());
		config.put(KeyCode.SDK_ORDER_URL, KeyCode.SDK_ORDER_URL.strValue());
		config.put(KeyCode.SDK_ORDER_CHECK_URL, KeyCode.SDK_ORDER_CHECK_URL.strValue());
		config.put(KeyCode.SDK_PAY_URL, KeyCode.SDK_PAY_URL.strValue());
		config.put(KeyCode.SDK_HELP_URL, KeyCode.SDK_HELP_URL.strValue());
		config.put(KeyCode.SDK_PROTOCOL_URL, KeyCode.SDK_PROTOCOL_URL.strValue());
		config.put(KeyCode.SDK_USERCENTER_URL, KeyCode.SDK_USERCENTER_URL.strValue());
		config.put(KeyCode.SDK_FORGOTPASS_URL, KeyCode.SDK_FORGOTPASS_URL.strValue());
		config.put(KeyCode.SDK_FCM_URL, KeyCode.SDK_FCM_URL.strValue());
		config.put(KeyCode.SDK_FCMTIME_URL, KeyCode.SDK_FCMTIME_URL.strValue());

		config.put(KeyCode.STAT_INSTALL_URL, KeyCode.STAT_INSTALL_URL.strValue());
		config.put(KeyCode.STAT_STARTUP_URL, KeyCode.STAT_STARTUP_URL.strValue());
		config.put(KeyCode.STAT_CREATEROLE_URL, KeyCode.STAT_CREATEROLE_URL.strValue());
		config.put(KeyCode.STAT_LOGIN_URL, KeyCode.STAT_LOGIN_URL.strValue());
		config.put(KeyCode.STAT_LEVEL_URL, KeyCode.STAT_LEVEL_URL.strValue());
		config.put(KeyCode.STAT_VIP_URL, KeyCode.STAT_VIP_URL.strValue());
		config.put(KeyCode.STAT_MONEY_URL, KeyCode.STAT_MONEY_URL.strValue());

		config.put(KeyCode.CACHE_KEY_USERLIST, KeyCode.CACHE_KEY_USERLIST.strValue());
		config.put(KeyCode.CACHE_KEY_USER, KeyCode.CACHE_KEY_USER.strValue());
		config.put(KeyCode.CACHE_KEY_PWDLOCK, KeyCode.CACHE_KEY_PWDLOCK.strValue());
		/// ------------------默认值，可被ikk.json配置覆盖 end----------------------

		lang = new HashMap<>();
		initLang();
		return true;
	}

	/**
	 * Only the keys listed here get a message; getLang returns null for any other KeyCode unless
	 * the "lang" section of the JSON adds it.
	 */
	private void initLang() {
		KeyCode[] kclist = new KeyCode[] {
				KeyCode.STR_INIT_START,
				KeyCode.STR_NOINIT,
				KeyCode.STR_THROW_ERROR,
				KeyCode.STR_THROW_EXCEPTION,
				KeyCode.STR_INIT_SUCCESS,
				KeyCode.STR_INIT_FAILED,
				KeyCode.STR_CREATEROLE_FAILED,
				KeyCode.STR_LOGIN_START,
				KeyCode.STR_LOGIN_SUCCESS,
				KeyCode.STR_LOGIN_FAILED,
				KeyCode.STR_LOGIN_CANCELED,
				KeyCode.STR_LOGOUT_SUCCESS,
				KeyCode.STR_LOGOUT_FAILED,
				KeyCode.STR_AUTOLOGIN_SUCCESS,
				KeyCode.STR_AUTOLOGIN_FAILED,
				KeyCode.STR_ERR_USERNAME_LENGTH,
				KeyCode.STR_ERR_PASSWORD_LENGTH,
				KeyCode.STR_ERR_USERNAME_CONTENT,
				KeyCode.STR_ERR_PASSWORD_CONTENT,
				KeyCode.STR_QUICKREG_FAILED,
				KeyCode.STR_MOBILEVALID_FAILED,
				KeyCode.STR_MOBILEVALIDCODE_FAILED,
				KeyCode.STR_ERROR_USERNAMEPWDEMPTY,
				KeyCode.STR_ERROR_PHONENUMBER,
				KeyCode.STR_ERROR_VALIDEMPTY,
				KeyCode.STR_ERROR_PHONEVALIDCODE,
				KeyCode.STR_ERROR_USERLICENSE,
				KeyCode.STR_UNKNOWN_ERROR,
				KeyCode.STR_NETWORK_ISNOTCONNECTED,
				KeyCode.STR_NETWORK_REQUEST_FAILED,
				KeyCode.STR_PAY_FAILED,
				KeyCode.STR_PAY_ORDER_FAILED,
				KeyCode.STR_PICTURE_SAVED,
				KeyCode.STR_PAY_EMPTY_ORDER_ID,
				KeyCode.STR_PAY_EMPTY_USER_ID,
				KeyCode.STR_PAY_EMPTY_PAY_MONEY,
				KeyCode.STR_PAY_EMPTY_ORDER_NAME,

				KeyCode.STR_NO_WEIXIN,
				KeyCode.STR_NO_ALIPAYS,
				KeyCode.STR_NO_MAILTO,
				KeyCode.STR_NO_TEL,
		};
		for (KeyCode kc : kclist) {
			lang.put(kc, kc.getDesc());
		}
	}

	@Override
	public void loadAndSetConfig(){
		// An external file found by fullPathForFilename wins over the asset of the same name; when
		// neither exists nothing is parsed and the defaults set in onLoad stay in force.
		String configPath = getConfigPath();
		File file = utils.assets.fullPathForFilename(configPath);
		if (file == null){
			if (utils.assets.hasAsset(configPath)){
				String content = utils.assets.getAssetsText(configPath);
				parseConfigAndSet(content);
			}
		} else {
			String content = utils.assets.getStringFromExtern(file.getAbsolutePath());
			parseConfigAndSet(content);
		}
	}

	private void parseConfigAndSet(String content){
		@SuppressWarnings("unchecked")
		HashMap<String,Object> config =  (HashMap<String, Object>) utils.encode.parse(content);
		setConfig(config);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setConfig(HashMap<String,Object> config){
		// Each section is optional and applied on its own, so a file with only a "lang" block
		// still updates the messages, and a missing "config" block returns early after the first
		// two sections are applied.
		if (config.containsKey(KeyCode.LUA.toString())){
			HashMap<String,Object> luaMap = (HashMap<String, Object>) config.get(KeyCode.LUA.toString());
			for (String key : luaMap.keySet()) {
				try{
					// Names are matched case-insensitively by upper-casing, so "debug_mode" maps
					// to DEBUG_MODE. A name with no enum constant throws IllegalArgumentException,
					// which is logged, and only that entry is skipped. If two spellings map to one
					// constant, HashMap iteration order decides which value is kept.
					KeyCode kc = KeyCode.valueOf(key.toUpperCase());
					Object value = luaMap.get(key);
					lua.put(kc,value);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		if (config.containsKey(KeyCode.LANG.toString())){
			HashMap<String,Object> langMap = (HashMap<String, Object>) config.get(KeyCode.LANG.toString());
			for (String key : langMap.keySet()) {
				try{
					KeyCode kc = KeyCode.valueOf(key.toUpperCase());
					Object value = langMap.get(key);
					// Message values are turned into text, so a number in the JSON becomes its
					// string form; a null value throws here and that entry is skipped.
					lang.put(kc,value.toString());
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		if (!config.containsKey(KeyCode.CONFIG.toString())) return;
		HashMap<String,Object> configMap = (HashMap<String, Object>) config.get(KeyCode.CONFIG.toString());
		for (String key : configMap.keySet()) {
			try{
				KeyCode kc = KeyCode.valueOf(key.toUpperCase());
				Object value = configMap.get(key);
				// Values are stored as parsed, with no type check; the typed getConfig overloads
				// convert them when they are read.
				this.config.put(kc,value);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public String DataBin(){
		return lua.get(KeyCode.BIN).toString();
	}

	@Override
	@SuppressWarnings("unchecked")
	public ArrayList<String> DebugLua(){
		return (ArrayList<String>) lua.get(KeyCode.DEBUG);
	}

	/**
	 * Accepts three encodings, giving true for the String "true", for Integer 1 and for Boolean
	 * true. "TRUE", "1" as a string and Integer 2 all give false, and any other type (for example
	 * a Long) fails the Boolean cast with ClassCastException.
	 */
	Boolean toBoolean(Object obj){
		String typeName = obj.getClass().getSimpleName();
		return typeName.equals("String")?obj.equals("true") : typeName.equals("Integer")?obj.equals(1) : (Boolean) obj;
	}

	@Override
	public Boolean isDebugMode() {
		return toBoolean(config.get(KeyCode.DEBUG_MODE));
	}

	@Override
	public Boolean isSupportLua(){
		return toBoolean(lua.get(KeyCode.OPEN));
	}

	@Override
	public String getConfigPath() {
		return _data.get("ConfigPath").toString();
	}

	@Override
	public String getLang(KeyCode keycode) {
		return lang.get(keycode);
	}

	@Override
	public String getLang(KeyCode keycode, Object... objects) {
		// A missing or empty template gives "" instead of formatting, so callers never get null
		// from this overload.
		String lang = getLang(keycode);
		return !utils.valid.isNullOrEmpty(lang) ? String.format(lang, objects) : "";
	}

	@Override
	public int getConfig(KeyCode keycode, int defaultValue) {
		if (config.containsKey(keycode)){
			try{
				// Parses the text form of the stored value, so "5" and 5 both give 5, but a JSON
				// number decoded as Double 5.0 becomes "5.0", fails to parse, is logged, and the
				// caller's default is returned.
				defaultValue = Integer.parseInt(config.get(keycode).toString());
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return defaultValue;
	}

	@Override
	public Boolean getConfig(KeyCode keycode, Boolean defaultValue) {
		if (config.containsKey(keycode)){
			try{
				// parseBoolean is true only for "true" (any case) and false for everything else,
				// so Integer 1 yields false here even though toBoolean would treat it as true.
				defaultValue = Boolean.parseBoolean(config.get(keycode).toString());
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return defaultValue;
	}

	@Override
	public String getConfig(KeyCode keycode) {
		Object obj = config.get(keycode);
		// A missing or null entry returns the key's own name rather than null.
		return obj!=null?obj.toString() : keycode.toString();
	}

	@Override
	public ArrayList<String> getConfigArrayList(KeyCode keycode) {
		if (config.containsKey(keycode)){
			try{
				@SuppressWarnings("unchecked")
				ArrayList<String> list = (ArrayList<String>) config.get(keycode);
				return list;
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
}
