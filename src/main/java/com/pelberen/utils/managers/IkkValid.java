/*
 * Checks user input strings and returns a Boolean: phone numbers, verification codes, user names
 * and passwords, plus a lenient integer parse. When a check fails and showErrorTip is set, a toast
 * shows a language string taken from utils.config. onLoad must run first because it stores the
 * config and compiles the patterns. User name and password length limits come from config, with
 * defaults of 6 to 18.
 */
package com.pelberen.utils.managers;

import com.pelberen.constants.KeyCode;
import com.pelberen.inter.managers.IIkkConfig;
import com.pelberen.inter.managers.IIkkValid;
import com.pelberen.utils.IkkCommon;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 所有合法性检查，如检查用户输入的用户名或密码等的合法性。
 * 
 * 任何的合法性检测都应该实现此类。 合法性检测应该实现简单输入即返回布尔值。
 */
public class IkkValid extends IkkCommon implements IIkkValid {

	IIkkConfig config;
	// 只包含数字、字母和下划线的正则表达式
	Pattern notLetterNumber;
	//只包含数字，字母和特殊字符的正则表达式
	Pattern notLetterNumberSign;

	@Override
	public Boolean onLoad() {
		config = utils.config;
		// One or more letters, digits or underscores, across the whole string.
		notLetterNumber = Pattern.compile("^[a-zA-Z0-9_]+$");
		notLetterNumberSign = Pattern.compile("^[A-Za-z0-9~`!@#$%^&*()_+-={}|\\[\\]\\:\";'<>?,./']+$");
		return super.onLoad();
	}

	@Override
	public Boolean isNullOrEmpty(String value) {
		// True only for null or "". A string of spaces counts as filled.
		return value == null || "".equals(value) ? true : false;
	}

	/**
	 * Accepts an 11-digit mainland number or an 8-digit Hong Kong number; for example
	 * "13812345678" matches the first and "91234567" the second. The number is logged whether it
	 * passes or fails.
	 */
	@Override
	public Boolean validPhoneNumber(String phoneNumber, Boolean showErrorTip) {
		// 验证手机的格式是否合法
		Boolean ret = !isNullOrEmpty(phoneNumber)
				&& (isChinaPhoneLegal(phoneNumber) 
						|| isHKPhoneLegal(phoneNumber));
		utils.log.s(config.getLang(KeyCode.STR_VALID_PHONENUMBER) + ":" + phoneNumber);
		if (!ret && showErrorTip) {
			utils.tips.showShort(config.getLang(KeyCode.STR_ERROR_PHONENUMBER));

		}
		return ret;
	}

	//判断中国号码是否格式正确
	private boolean isChinaPhoneLegal(String str) throws PatternSyntaxException {
		// A listed prefix of three digits, then eight more digits, for example "147" plus eight
		// digits, 11 digits in all. The pattern is compiled on every call.
		String regExp = "^((13[0-9])|(15[0-35-9])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	//判断是否香港号码
    public static boolean isHKPhoneLegal(String str)throws PatternSyntaxException {
        // First digit 5, 6, 8 or 9, then seven digits, for 8 in all.
        String regExp = "^(5|6|8|9)\\d{7}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }
	
	@Override
	public Boolean validPhoneValidCode(String phoneValidCode,
			Boolean showErrorTip) {
		// Checks only that the code is filled in, not its format or length.
		Boolean ret = !isNullOrEmpty(phoneValidCode);
		if (!ret && showErrorTip) {
			utils.tips.showShort(config.getLang(KeyCode.STR_ERROR_VALIDEMPTY));

		}
		return ret;
	}

	@Override
	public Boolean validUserName(String userName, Boolean showErrorTip)
	{
		Boolean ret = true;
		// NONE marks that no failure message was chosen, so a tip is shown only when a check set
		// one.
		KeyCode tips = KeyCode.NONE;
		
		//non-empty verify
		if(isNullOrEmpty(userName))
		{
			ret = false;
			tips = KeyCode.STR_ERROR_USERNAMEPWDEMPTY;
		}
		else
		{
			// With the default limits, "abc12" fails at length 5, "user_01" passes at length 7,
			// and "user-01" fails because of the hyphen.
			int len = userName.length();
			//legality and length verify
			if(
					!notLetterNumber.matcher(userName).matches() ||
					len < config.getConfig(KeyCode.MIN_USERNAME_LENGTH, 6) ||
					len > config.getConfig(KeyCode.MAX_USERNAME_LENGTH, 18)
			  )
			{
				ret = false;
				tips = KeyCode.STR_ERR_USERNAME_CONTENT;
			}
		}
		
		if(!ret && showErrorTip && tips != KeyCode.NONE)
		{
			utils.tips.showShort(tips);
		}
		
		return ret;
	}

	@Override
	public Boolean validPassword(String password, Boolean showErrorTip)
	{
		Boolean ret = true;
		KeyCode tips = KeyCode.NONE;
		
		//non-empty verify
		if(isNullOrEmpty(password))
		{
			ret = false;
			tips = KeyCode.STR_ERROR_USERNAMEPWDEMPTY;
		}
		else
		{
			// The same rules as for the user name, but the pattern also allows the listed symbols.
			int len = password.length();
			//legality and length verify
			if(
					!notLetterNumberSign.matcher(password).matches() ||
					len < config.getConfig(KeyCode.MIN_PASSWORD_LENGTH, 6) ||
					len > config.getConfig(KeyCode.MAX_PASSWORD_LENGTH, 18)
			  )
			{
				ret = false;
				tips = KeyCode.STR_ERR_PASSWORD_CONTENT;
			}
		}
		
		if(!ret && showErrorTip && tips != KeyCode.NONE)
		{
			utils.tips.showShort(tips);
		}
		
		return ret;
	}

	@Override
	public int tryParseInt(String val, int defaultValue) {
		// Any parse failure leaves the default: "42" gives 42, while "12a" or "" give
		// defaultValue.
		if (isNullOrEmpty(val) == false) {
			try {
				defaultValue = Integer.parseInt(val);
			} catch (Exception ex) {
			}
		}
		return defaultValue;
	}

}
