/*
 * Parameter keys for requests and responses: each constant carries the key string used on the
 * wire, a Chinese description and an optional integer code. toString returns the key, so a
 * constant can be dropped straight into wherever a parameter name string is built, while getName
 * gives the description and getValue the code. Several constants share one key and differ only in
 * their value, as in the login_type and in_type groups.
 */
package com.pelberen.constants;

public enum ParamKeys {
	/* url地址 */
	URL("url","url地址"),
	/* 参数 */
	PARAMS("params","参数"),
	/* 结果 */
	RESULT("result","结果"),
	/* 附带信息 */
	MSG("msg", "附带信息"),
	/* IMEI码或IDFA */
	IMEI("device_info","IMEI码或IDFA"),
	/* IP地址 */
	IPADDRESS("ip", "IP地址"),
	/* 物理地址 */
	MACADDRESS("mac", "物理地址"),
	/* 设备名称 */
	DEVICENAME("device_type","设备名称"),
	/* 设备ID */
	DEVICEID("device_id","设备ID"),

	/* 登录类型 */
	LOGIN_TYPE("type","登录类型"),
	/**
	 * Every LOGIN_TYPE_ constant here shares the key login_type, so only the value sets them
	 * apart, and that value is not unique: LOGIN and REGISTER both give 1, MOBILELOGIN and
	 * MOBILEREGISTER both 2, QUICKREGISTER and AUTOLOGIN both 3. A received login_type number
	 * therefore cannot be mapped back to a single constant for these pairs.
	 */
	LOGIN_TYPE_LOGIN("login_type","登录", 1),
	LOGIN_TYPE_REGISTER("login_type","注册", 1),
	LOGIN_TYPE_QUICKREGISTER("login_type","一键注册", 3),
	LOGIN_TYPE_CHANGEPASSWORD("login_type","改密码", 4),
	LOGIN_TYPE_BINDCELLPHONE("login_type","绑定手机", 5),
	LOGIN_TYPE_FORGETPASSWORD("login_type","忘记密码", 6),
	LOGIN_TYPE_MOBILELOGIN("login_type","手机登录验证", 2),
	LOGIN_TYPE_MOBILEREGISTER("login_type","手机注册验证", 2),
	LOGIN_TYPE_AUTOLOGIN("login_type", "自动登录", 3),
	/* 登录入口类型 */
	IN_TYPE("in_type", "入口类型"),
	/**
	 * The in_type entries have the distinct values 1, 2 and 3, so an entry number maps back to
	 * exactly one of these three constants.
	 */
	IN_TYPE_IOS("in_type", "IOS", 1),
	IN_TYPE_ANDROID("in_type", "安卓", 2),
	IN_TYPE_IOSEX("in_type", "越狱", 3),

	/* 用户名 */
	USER_NAME("user_name","用户名"),
	/* 用户ID */
	UID("uid", "用户ID"),
	/* 验证令牌 */
	TOKEN("token","验证令牌"),
	/* 自动登录令牌 */
	MACHINE_TOKEN("machine_token","自动登录令牌"),
	/* 密码 */
	PASSWORD("password", "密码"),
	/* 新密码 */
	NEW_PASSWORD("new_password", "新密码"),
	/* 时间戳 */
	TIME("time", "时间戳"),
	/* 验证串 */
	SIGN("sign", "验证串"),
	/* 手机号 */
	PHONE_NUMBER("phone_number", "手机号"),
	/* 当前设备手机号 */
	PHONE_CURRENT("phone_current", "当前设备手机号"),
	/* 手机验证码 */
	PHONE_VALIDCODE("sms", "手机验证码"),
	/* 防沉迷状态 */
	FCM_STATE("cm","防沉迷状态"),
	/* 防沉迷收益 */
	FCM_INCOME("income","防沉迷收益"),

	/* 一键注册用户名 */
	ONEKEY_USERNAME("onekey_username","一键注册用户名"),
	/* 一键注册密码 */
	ONEKEY_PASSWORD("onekey_password","一键注册密码"),
	/* 自动登录用户名 */
	AUTOLOGIN_USERNAME("autologin_username","自动登录用户名"),
	/* 自动登录密码 */
	AUTOLOGIN_PASSWORD("autologin_password","自动登录密码"),
	/* 自动登录手机号 */
	AUTOLOGIN_PHONENUMBER("autologin_phonenumber","自动登录手机号"),
	/* 自动登录验证码 */
	AUTOLOGIN_PHONECODE("autologin_phonecode","自动登录验证码"),

	/* 操作系统 */
	OS("os","操作系统"),
	/* 包id */
	PACKAGE_ID("package_id","包id"),
	/* 游戏ID */
	GAME_ID("game_id","游戏ID"),
	/* 渠道对应ID */
	CHANNEL_ID("channel_id","渠道对应ID"),
	/* 平台对应ID */
	PLAT_ID("plat_id","平台对应ID"),
	/* 上架包ID */
	SDK_ID("sdk_id","上架包ID"),
	/* 加密KEY */
	SDK_SECRET("sdk_secret","加密KEY"),
	/* 包名 */
	PACKAGE_NAME("package","包名"),
	/* 订单ID */
	ORDER_ID("cp_order_id","订单ID"),
	/* 角色 */
	ROLE_ID("role_id","角色"),
	/* 角色名 */
	ROLE_NAME("role_name","角色名"),
	/* 角色昵称 */
	NICK_NAME("nick_name","角色昵称"),
	/* 服务器ID */
	SERVER_ID("server_id","服务器ID"),
	/* 用户等级 */
	LEVEL("level","用户等级"),
	/* 用户身上货币 */
	GOLD("gold","用户身上货币"),
	/* 用户VIP等级 */
	VIP_LEVEL("vip_level","用户VIP等级"),
	/* 商品名 */
	PRODUCT_NAME("product_name","商品名"),
	/* 商品ID */
	PRODUCT_ID("product_id","商品ID"),
	/* 商品信息 */
	PAY_INFO("pay_info","商品信息"),
	/* 支付类型 */
	PAY_TYPE("pay_type","支付类型"),
	/* 商品数量 */
	PRODUCT_COUNT("product_count","商品数量"),
	/* 货币（分） */
	MONEY("money", "货币（分）"),
	/* 回调地址 */
	NOTIFY_URL("notify_url", "回调地址"),
	/* 发行订单号 */
	TRANSACTIONID("transactionid","发行订单号"),
	/* 用户标识 */
	USER_ID("user_id","用户标识"),
	/* 充值金额(元) */
	PAY_MONEY("pay_money","充值金额(元)"),
	/* 订单描述 */
	ORDER_NAME("order_name","订单描述"),
	/* CP扩展参数 */
	EXT("extension","CP扩展参数"),
	/* 帮派 */
	GUILD_NAME("guild_name", "帮派名称"),
	/* 帮派ID */
	GUILD_ID("guild_id", "帮派ID"),
	/* 角色在帮派ID */
	GUILD_TITLE_ID("guild_title_id", "角色在帮派的ID"),
	/* 角色在帮派中的称号 */
	GUILD_TITLE_NAME("guild_title_name", "角色在帮派中的称号"),

    //统计相关参数
    STAT_ANDROIDID("androidid","Android id"),
    STAT_MANUFACTURER("manufacturer","设备品牌，例如apple"),
    STAT_RYDEVICETYPE("rydevicetype","设备类型如iphone5s"),
    STAT_NETWORK("network","网络制式2G、3G、WIFI"),
    STAT_RESOLUTION("resolution","分别率如1334*750"),
    STAT_OP("op","运营商中国移动、中国联通、中国电信"),
    STAT_RYOSVERSION("ryosversion","设备系统版本"),
    STAT_APP_VERSION("app_version","app版本例如：1.0.0"),
    STAT_IMEI("imei","IMEI码"),
    STAT_ECHO("ky_echo","KY_ECHO"),

    /**
     * These stat_ keys name statistic event kinds rather than device fields; like the entries
     * above, they use the two-argument constructor and so carry value 0.
     */
    STAT_CREATEROLE("stat_createrole","创建角色统计"),
    STAT_LOGIN("stat_login","角色登录统计"),
    STAT_LEVEL("stat_level","角色等级变化统计"),
    STAT_VIP("stat_vip","角色VIP变化统计"),
    STAT_MONEY("stat_money","角色资源统计"),
	;

	private String _key;
	private String _name;
	private int _value;

	/**
	 * Used by every constant without a code, so for example URL.getValue() returns 0; no coded
	 * constant uses 0, so a 0 marks an entry with no code.
	 */
	ParamKeys(String key, String name) {
		this(key, name, 0);
	}
	
	ParamKeys(String key, String name, int value) {
		_key = key;
		_name = name;
		_value = value;
	}
	
	/**
	 * Returns the Chinese description, not the constant identifier that Enum.name() gives.
	 */
	public String getName()
	{
		return _name;
	}
	
	public int getValue()
	{
		return _value;
	}
	
	/**
	 * Returns the wire key instead of the identifier, so concatenating UID into a string yields
	 * uid, while valueOf still expects the identifier UID.
	 */
	public String toString()
	{
		return _key;
	}
}
