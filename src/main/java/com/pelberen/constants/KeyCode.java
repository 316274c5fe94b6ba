/*
 * Each constant pairs a value with a description, both fixed at construction. Depending on the
 * group, the value is a config key, a default setting, a class name, an address or a text key. The
 * description is a label, or for the STR_ entries the default text itself.
 */
package com.pelberen.constants;

/**
 * Config keys, their defaults and the default texts. toString and strValue give the value,
 * getDesc the description; ikk.json names each key by its lower-case constant name.
 */
public enum KeyCode {
	/**
	 * NONE has an empty value, so toString gives "" for it.
	 */
	NONE("", "无"),

	/* ikk.json sections */
	LUA("lua", "lua配置"),
	LANG("lang", "文字配置"),
	CONFIG("config", "基础配置"),
	/* lua section */
	OPEN("open", "是否开启lua"),
	BIN("bin", "lua数据文件"),
	DEBUG("debug", "调试lua文件列表"),

	/* config section */
	GAME_ID("game_id", "游戏ID"),
	PACKAGE_ID("package_id", "包ID"),
	CHANNEL_ID("channel_id", "渠道ID"),
	PLAT_ID("plat_id", "平台ID"),
	OS("android", "操作系统"),
	DEBUG_MODE("debug_mode", "调试模式"),
	CRASH_LOG_COUNT("crash_log_count", "保留的崩溃记录数"),
	USERLIST_MAX_COUNT("userlist_max_count", "保存的账号数"),
	WEB_INTENT_LIST("web_intent_list", "交给外部应用打开的链接前缀"),
	COUNTDOWN_TIME_LOADING("countdown_time_loading", "loading超时(毫秒)"),
	MIN_USERNAME_LENGTH("min_username_length", "用户名最短长度"),
	MAX_USERNAME_LENGTH("max_username_length", "用户名最长长度"),
	MIN_PASSWORD_LENGTH("min_password_length", "密码最短长度"),
	MAX_PASSWORD_LENGTH("max_password_length", "密码最长长度"),

	/**
	 * The proxy entries hold fully qualified class names as values; SECOND_ENTRY_PROXY's value is
	 * empty.
	 */
	MAIN_ENTRY_PROXY("com.pelberen.proxy.IkkLuaProxy", "主代理"),
	IMPL_ENTRY_PROXY("com.pelberen.local.IkkLocalProxy", "实现代理"),
	SECOND_ENTRY_PROXY("", "备用代理"),

	/* sign keys */
	KEY_SDK_PARAM("ikk_param_key", "参数签名KEY"),
	KEY_SDK_USERS("ikk_users_key", "用户签名KEY"),
	KEY_SDK_SMS_KEY("ikk_sms_key", "短信签名KEY"),
	KEY_SDK_ORDER("ikk_order_key", "订单签名KEY"),
	KEY_SDK_STAT("ikk_stat_key", "统计签名KEY"),
	KEY_SDK_PAY_CHECK("ikk_paycheck_key", "查单签名KEY"),

	/* addresses */
	USER_LOGIN_URL("http://localhost:8090/user/login", "登录地址"),
	USER_REGISTER_URL("http://localhost:8090/user/register", "注册地址"),
	SDK_SMS_URL("http://localhost:8090/sdk/sms", "短信验证码地址"),
	SDK_PARAM_URL("http://localhost:8090/sdk/param", "参数地址"),
	SDK_ORDER_URL("http://localhost:8090/pay/order", "下单地址"),
	SDK_ORDER_CHECK_URL("http://localhost:8090/pay/check", "查单地址"),
	SDK_PAY_URL("http://localhost:8090/pay/page", "支付页面"),
	SDK_HELP_URL("http://localhost:8090/web/help", "帮助页面"),
	SDK_PROTOCOL_URL("http://localhost:8090/web/protocol", "用户协议页面"),
	/**
	 * Holds a %s placeholder where the token goes.
	 */
	SDK_USERCENTER_URL("http://localhost:8090/web/usercenter?token=%s", "用户中心页面"),
	SDK_FORGOTPASS_URL("http://localhost:8090/web/forgotpass", "忘记密码页面"),
	SDK_FCM_URL("http://localhost:8090/web/fcm", "防沉迷页面"),
	SDK_FCMTIME_URL("http://localhost:8090/fcm/time", "防沉迷时间地址"),
	STAT_INSTALL_URL("http://localhost:8090/stat/install", "安装统计"),
	STAT_STARTUP_URL("http://localhost:8090/stat/startup", "启动统计"),
	STAT_CREATEROLE_URL("http://localhost:8090/stat/createrole", "创建角色统计"),
	STAT_LOGIN_URL("http://localhost:8090/stat/login", "角色登录统计"),
	STAT_LEVEL_URL("http://localhost:8090/stat/level", "角色等级统计"),
	STAT_VIP_URL("http://localhost:8090/stat/vip", "角色VIP统计"),
	STAT_MONEY_URL("http://localhost:8090/stat/money", "角色资源统计"),

	/* db keys */
	CACHE_KEY_USERLIST("cache_key_userlist", "账号列表"),
	CACHE_KEY_USER("cache_key_user_%s", "账号密码"),
	CACHE_KEY_PWDLOCK("cache_key_pwdlock", "密码显示锁"),

	/* network types */
	NETWORK_WIFI("WIFI", "WIFI"),
	NETWORK_2G("2G", "2G"),
	NETWORK_3G("3G", "3G"),
	NETWORK_4G("4G", "4G"),
	NETWORK_NO("NONE", "无网络"),

	/* default texts */
	STR_INIT_START("str_init_start", "开始初始化"),
	STR_NOINIT("str_noinit", "SDK尚未初始化"),
	STR_THROW_ERROR("str_throw_error", "请求出错，错误码:%d"),
	STR_THROW_EXCEPTION("str_throw_exception", "请求异常，错误码:%d"),
	STR_INIT_SUCCESS("str_init_success", "初始化成功"),
	STR_INIT_FAILED("str_init_failed", "初始化失败"),
	STR_CREATEROLE_FAILED("str_createrole_failed", "注册失败"),
	STR_LOGIN_START("str_login_start", "开始登录"),
	STR_LOGIN_SUCCESS("str_login_success", "登录成功"),
	STR_LOGIN_FAILED("str_login_failed", "登录失败"),
	STR_LOGIN_CANCELED("str_login_canceled", "登录取消"),
	STR_LOGOUT_SUCCESS("str_logout_success", "退出成功"),
	STR_LOGOUT_FAILED("str_logout_failed", "退出失败"),
	STR_AUTOLOGIN_SUCCESS("str_autologin_success", "自动登录成功"),
	STR_AUTOLOGIN_FAILED("str_autologin_failed", "自动登录失败，请重新登录"),
	/**
	 * Two %d placeholders, in the order minimum, maximum.
	 */
	STR_ERR_USERNAME_LENGTH("str_err_username_length", "用户名长度需在%d到%d位之间"),
	STR_ERR_PASSWORD_LENGTH("str_err_password_length", "密码长度需在%d到%d位之间"),
	STR_ERR_USERNAME_CONTENT("str_err_username_content", "用户名为6到18位字母、数字或下划线"),
	STR_ERR_PASSWORD_CONTENT("str_err_password_content", "密码为6到18位字母、数字或符号"),
	STR_QUICKREG_FAILED("str_quickreg_failed", "一键注册失败"),
	STR_MOBILEVALID_FAILED("str_mobilevalid_failed", "手机验证失败"),
	STR_MOBILEVALIDCODE_FAILED("str_mobilevalidcode_failed", "获取验证码失败"),
	STR_VALID_PHONENUMBER("str_valid_phonenumber", "验证手机号"),
	STR_ERROR_USERNAMEPWDEMPTY("str_error_usernamepwdempty", "用户名或密码不能为空"),
	STR_ERROR_PHONENUMBER("str_error_phonenumber", "请输入正确的手机号"),
	STR_ERROR_VALIDEMPTY("str_error_validempty", "请输入验证码"),
	STR_ERROR_PHONEVALIDCODE("str_error_phonevalidcode", "验证码错误"),
	STR_ERROR_USERLICENSE("str_error_userlicense", "请先同意用户协议"),
	STR_UNKNOWN_ERROR("str_unknown_error", "未知错误"),
	STR_NETWORK_ISNOTCONNECTED("str_network_isnotconnected", "网络未连接"),
	STR_NETWORK_REQUEST_FAILED("str_network_request_failed", "网络请求失败"),
	STR_PAY_FAILED("str_pay_failed", "支付失败"),
	STR_PAY_ORDER_FAILED("str_pay_order_failed", "下单失败"),
	STR_PICTURE_SAVED("str_picture_saved", "账号截图已保存到相册"),
	STR_PAY_EMPTY_ORDER_ID("str_pay_empty_order_id", "缺少订单号"),
	STR_PAY_EMPTY_USER_ID("str_pay_empty_user_id", "缺少用户标识"),
	STR_PAY_EMPTY_PAY_MONEY("str_pay_empty_pay_money", "缺少支付金额"),
	STR_PAY_EMPTY_ORDER_NAME("str_pay_empty_order_name", "缺少订单描述"),
	STR_NO_WEIXIN("str_no_weixin", "未安装微信"),
	STR_NO_ALIPAYS("str_no_alipays", "未安装支付宝"),
	STR_NO_MAILTO("str_no_mailto", "未找到邮件应用"),
	STR_NO_TEL("str_no_tel", "未找到拨号应用"),
	;

	/**
	 * Set only in the constructor and never changed afterwards.
	 */
	private String _value;
	private String _desc;

	KeyCode(String value, String desc) {
		_value = value;
		_desc = desc;
	}

	public String strValue() {
		return _value;
	}

	public String getDesc() {
		return _desc;
	}

	/**
	 * Returns the value, not the constant name, so string concatenation and String.valueOf yield
	 * the value; name() still gives the constant name.
	 */
	@Override
	public String toString() {
		return _value;
	}
}
