/*
 * Handles account work for the SDK user: password login, auto-login, registration, server or local
 * quick registration, password change and phone binding, plus a local cache of recently used user
 * names and their passwords. Every network call passes the caller's map through doRequest, which
 * checks name and password lengths, tags the map with a login type, adds common params, signs the
 * map and sends it via utils.commonWraper. The anonymous callbacks parse the RESULT string; on
 * code 0 they copy uid, token and machine token into both the map and the Ikk singleton before
 * reporting a specific success code, and every other path reports the matching failure code.
 * onLoad must run first because the cache methods and the login success path use db.
 */
package com.pelberen.utils.wrapers;

import com.pelberen.Ikk;
import com.pelberen.constants.KeyCode;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.inter.IAPICallback;
import com.pelberen.inter.managers.IIkkDataBase;
import com.pelberen.inter.wrapers.IUserWraper;
import com.pelberen.utils.IkkCommon;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * The user accessor class.
 * Allows to login and create user by userName and password.
 */
public class UserWraper extends IkkCommon implements IUserWraper {

	
	/** The user list continaer */
	private ArrayList<String> _userList;
	/**
	 * Taken from utils in onLoad and null until then, so setUser, delUser, getPWD, getUserList and
	 * the PWD lock methods all depend on onLoad having run.
	 */
	IIkkDataBase db;

	/**
	 * Called when init, load the data base class.
	 * @return true if success or false if fail.
	 */
	@Override
	public Boolean onLoad() {
		// Capture the data base before the parent's onLoad decides the return value.
		db = utils.db;
		return super.onLoad();
	}
	
	/**
	 * Login user by user name and password.
	 * Normally callback with code:<br>
	 * <i>RetCode.LOGIN_SUCCESS</i>: Login success,<br>
	 * <i>RetCode.LOGIN_FAIL</i>: Login fail. <br>
	 * 
	 * @param info each key-value pair describe are,<br>
	 * {ParamKeys.USER_NAME}|Yes|The login user name.<br>
	 * {ParamKeys.PASSWORD}|Yes|The login user password.<br>
	 * 
	 * @param callback callback when loging process finished.<br>
	 */
	@Override
	public void login(final HashMap<ParamKeys, String> info, final IAPICallback callback) {

		s("login start:"+info);
		// When not initialised, fail at once with the caller's unchanged map and send no request.
		if (!isInited(true)) {
			callback.OnComplete(RetCode.LOGIN_FAIL, info);
			return;
		}
		
		// get the user name first and keep it in mem.
		final String userName = info.get(ParamKeys.USER_NAME);
		final String password = info.get(ParamKeys.PASSWORD);
		// Stored before the request, so the singleton holds the typed name even if the login then
		// fails.
		Ikk.getInstance().put(ParamKeys.USER_NAME, userName);
		// clear the MTK to start the login.
		utils.db.write(ParamKeys.MACHINE_TOKEN.toString(),"");

		// The trailing login type picks the URL and is also written into the map as LOGIN_TYPE by
		// doRequest.
		doRequest(info, new IAPICallback() {
			@Override
			public void OnComplete(RetCode code, HashMap<ParamKeys, String> info) {
				
				// if success, parse the response
				s("login OnComplete:"+code+", "+info);
				if (code == RetCode.SUCCESS) {
					String result = info.get(ParamKeys.RESULT);
					// A null parse result takes the "web return empty" branch further down instead
					// of the code check.
					HashMap<String,Object> ret = (HashMap<String,Object>)encode.parse(result);
					if (ret != null) {
						int c = -1;
						try {
							// A missing or non-numeric "code" throws here and lands in the catch
							// with c still -1; MSG is then written even when empty, which stops
							// later defaults from replacing it.
							c = Integer.parseInt(ret.get("code").toString());
							
							String msg="";
							if (ret.containsKey("msg"))
								msg = ret.get("msg").toString();
							info.put(ParamKeys.MSG, msg);
							
							if (c == 0) {	//success.
								if (ret.containsKey("data")) {
									HashMap<String, Object> data = (HashMap<String, Object>)ret.get("data");
									if (data != null) {
										String keyUID = ParamKeys.UID.toString();
										String keyTK = ParamKeys.TOKEN.toString();
										String keyMTK = ParamKeys.MACHINE_TOKEN.toString();
										String keyFCM = ParamKeys.FCM_STATE.toString();
										
										// All of uid, token and machine token must be present; if
										// any is missing, control falls through to the LOGIN_FAIL
										// call at the end even though the server code was 0.
										if (data.containsKey(keyUID) && data.containsKey(keyTK) && data.containsKey(keyMTK)) {
											String MTK = data.get(keyMTK).toString();
											String uid = data.get(keyUID).toString();
											String token = data.get(keyTK).toString();
											String fcm = data.get(keyFCM).toString();
											
											info.put(ParamKeys.UID, uid);
											info.put(ParamKeys.TOKEN, token);
											info.put(ParamKeys.MACHINE_TOKEN, MTK);
											
											// Session values go into the Ikk singleton as well as
											// the returned map; the writeList below saves name,
											// password, machine token and login type for a later
											// autoLogin.
											Ikk.getInstance().put(ParamKeys.TOKEN, token);
											Ikk.getInstance().put(ParamKeys.UID, uid);
											Ikk.getInstance().put(ParamKeys.FCM_STATE, fcm);
											
											// save the auto login info and MTK
											db.writeList(
													new String[]{ParamKeys.AUTOLOGIN_USERNAME.toString(),
													ParamKeys.AUTOLOGIN_PASSWORD.toString(),
													ParamKeys.MACHINE_TOKEN.toString(),
													ParamKeys.LOGIN_TYPE.toString()},
													new String[]{userName,
													password,
													MTK,
													Integer.toString(ParamKeys.LOGIN_TYPE_LOGIN.getValue())});

											s("login success:"+info);
											// The return keeps the shared LOGIN_FAIL call at the
											// end of this callback from firing after a success.
											callback.OnComplete(RetCode.LOGIN_SUCCESS, info);
											return;
										}
									}
								}
								
							} else {

								s("login failed. error code."+c);

								// A non-zero code with no server message gets a localised text for
								// that code, e.g. code 1003 looks up STR_THROW_ERROR formatted
								// with 1003.
								if (utils.valid.isNullOrEmpty(msg))
									info.put(ParamKeys.MSG, utils.config.getLang(KeyCode.STR_THROW_ERROR, c));

							}
						} catch (Exception ex) {
							
							s("login failed. exception:"+ex.getMessage());
							// c is -1 when parsing "code" itself threw, otherwise the parsed code,
							// so the tip tells which stage failed.
							utils.tips.showShort(KeyCode.STR_THROW_EXCEPTION, c);
							ex.printStackTrace();

						}
					} else {
						
						s("login failed. web return empty.");

						// The default text is added only when neither doRequest nor the transport
						// already set MSG.
						if (!info.containsKey(ParamKeys.MSG))
							info.put(ParamKeys.MSG, config.getLang(KeyCode.STR_LOGIN_FAILED));
						
					}
				} else {
					
					s("login failed. web request exception.");
					
				}
				
				// Single failure exit, reached by every path above that did not return.
				callback.OnComplete(RetCode.LOGIN_FAIL, info);
			}
		}, ParamKeys.LOGIN_TYPE_LOGIN);
					
	}
	
	/**
	 * Creating a new user by user name and password.
	 * Normally callback with code:<br>
	 * <i>RetCode.CREATEROLE_SUCCESS</i>: Create user success,<br>
	 * <i>RetCode.CREATEROLE_FAILED</i>: Create user fail. <br>
	 * 
	 * @param info each key-value pair describe are,<br>
	 * {ParamKeys.USER_NAME}|Yes|The user name.<br>
	 * {ParamKeys.PASSWORD}|Yes|The user password.<br>
	 * 
	 * @param callback callback when creating process finished.<br>
	 */
	@Override
	public void createRole(final HashMap<ParamKeys, String> info, final IAPICallback callback) {

		s("createRole start:"+info.toString());
		// Same guard as login, reporting CREATEROLE_FAILED without sending anything.
		if (!isInited(true)) {
			callback.OnComplete(RetCode.CREATEROLE_FAILED, info);
			return;
		}
		
		// get the user name first and keep it in mem.
		Ikk.getInstance().put(ParamKeys.USER_NAME, info.get(ParamKeys.USER_NAME));

		// The registration request is sent with the user name and password as given; unlike login,
		// nothing is written to the data base here or on success.
		doRequest(info, new IAPICallback() {
			@Override
			public void OnComplete(RetCode code, HashMap<ParamKeys, String> info) {
				
				// if success, parse the response
				if (code == RetCode.SUCCESS) {
					String result = info.get(ParamKeys.RESULT);
					HashMap<String,Object> ret = (HashMap<String,Object>)encode.parse(result);
					if (ret != null) {
						int c = -1;
						try {
							c = Integer.parseInt(ret.get("code").toString());
							
							String msg="";
							if (ret.containsKey("msg"))
								msg = ret.get("msg").toString();
							info.put(ParamKeys.MSG, msg);
							
							// For registration, code 0 alone counts as success; no data block is
							// needed.
							if (c == 0 ) {	//success.
								s("createRole success:"+info);
								callback.OnComplete(RetCode.CREATEROLE_SUCCESS, info);
								return;
							}
							else
							{
								s("createRole error code:"+c);
								// With an empty server message a tip is shown instead of filling
								// MSG; MSG stays "" and so keeps the default at the end from being
								// added.
								if (utils.valid.isNullOrEmpty(msg))
									utils.tips.showShort(KeyCode.STR_THROW_ERROR, c);
							}
						} catch (Exception ex) {
							s("createRole exception."+ex.getMessage());
							utils.tips.showShort(KeyCode.STR_THROW_EXCEPTION, c);
							ex.printStackTrace();
						}
					}
				}
				else
				{
					s("createRole failed request exception.");
				}
				
				// The default text is added only when MSG is absent, as when the request failed or
				// the response did not parse.
				if (!info.containsKey(ParamKeys.MSG))
					info.put(ParamKeys.MSG, config.getLang(KeyCode.STR_CREATEROLE_FAILED));
				callback.OnComplete(RetCode.CREATEROLE_FAILED, info);

			}
		}, ParamKeys.LOGIN_TYPE_REGISTER);
					
	}
	
	
	/**
	 * Character pools for getRandomLetter: digits plus both letter cases, letters only, and digits
	 * only.
	 */
	String allLetters = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	String numbers = "0123456789";
	
	/**
	 * Get a random string with length
	 * @param len the length of the result
	 * @param inputString the characters to pick from
	 * @return the random string
	 */
	String getRandomLetter(int len,
			String inputString) {
		// Each character is drawn independently from SecureRandom, so repeats are allowed; len 0
		// gives "".
		Random random = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		int letterlength = inputString.length();
		for (int i = 0; i < len; i++) {
			// nextInt(letterlength) yields an index from 0 to length-1, e.g. 0..9 for the digit
			// pool.
			int number = random.nextInt(letterlength);
			sb.append(inputString.charAt(number));
		}
		return sb.toString();
	}
	
	/**
	 * Ignores info and builds credentials locally: "KK" plus 2 letters plus 8 digits, e.g.
	 * KKab12345678 (12 chars), and a 6-char password from allLetters. It then reports
	 * QUICKREG_SUCCESS; nothing is sent to the server or cached.
	 */
	@Override
	public void oneKeyCreateRole(HashMap<ParamKeys, String> info, final IAPICallback callback) {
		// username and password are generated locally, no server request is made
		String username = "KK"+getRandomLetter(2, letters)+getRandomLetter(8, numbers);
		String password = getRandomLetter(6, allLetters);
		HashMap<ParamKeys, String> tmp = new HashMap<ParamKeys,String>();
		tmp.put(ParamKeys.USER_NAME, username);
		tmp.put(ParamKeys.PASSWORD, password);
		// The result map is new, so keys in the caller's info are not echoed back.
		callback.OnComplete(RetCode.QUICKREG_SUCCESS, tmp);
	}
	
	/**
	 * Creating a new user by auto generate username and password.
	 * Normally callback with code:<br>
	 * <i>RetCode.QUICKREG_SUCCESS</i>: Success, the quick registered userName and password are in info,<br>
	 * <i>RetCode.QUICKREG_FAILED</i>: Creating failed. <br>
	 * 
	 * @param info the request params.<br>
	 *
	 * @param callback callback when creating process finished.<br>
	 */
	public void oneKeyCreateRole1(final HashMap<ParamKeys, String> info, final IAPICallback callback) {

		// Quick registration done by the server, with the name and password returned in the
		// response data rather than generated here.
		s("oneKeyCreateRole start:"+info);
		if (!isInited(true)) {
			callback.OnComplete(RetCode.QUICKREG_FAILED, info);
			return;
		}
		
		doRequest(info, new IAPICallback() {
			@Override
			public void OnComplete(RetCode code, HashMap<ParamKeys, String> info) {
				
				// if success, parse the response
				if (code == RetCode.SUCCESS) {
					String result = info.get(ParamKeys.RESULT);
					HashMap<String,Object> ret = (HashMap<String,Object>)encode.parse(result);
					if (ret != null) {
						int c = -1;
						try {
							c = Integer.parseInt(ret.get("code").toString());
							
							String msg="";
							if (ret.containsKey("msg"))
								msg = ret.get("msg").toString();
							info.put(ParamKeys.MSG, msg);
							
							// Success needs code 0 plus a data block holding both USER_NAME and
							// PASSWORD; code 0 without them falls through to QUICKREG_FAILED.
							if (c == 0) {	//success.
								if (ret.containsKey("data")) {
									HashMap<String, Object> data = (HashMap<String, Object>)ret.get("data");
									
									String keyUN = ParamKeys.USER_NAME.toString();
									String keyPWD = ParamKeys.PASSWORD.toString();
									
									// The server-issued credentials overwrite any USER_NAME or
									// PASSWORD already in the map before it is passed to the
									// callback.
									if (data.containsKey(keyUN) && data.containsKey(keyPWD)) {
										String username = data.get(keyUN).toString();
										info.put(ParamKeys.USER_NAME, username);
										String password = data.get(keyPWD).toString();
										info.put(ParamKeys.PASSWORD, password);
										
										s("oneKeyCreateRole success"+info);
										callback.OnComplete(RetCode.QUICKREG_SUCCESS, info);
										return;
									}
								}
								
							} else {

								s("oneKeyCreateRole error code:"+c);
								// Unlike createRole, the error tip is shown even when the server
								// sent a message.
								utils.tips.showShort(KeyCode.STR_THROW_ERROR, c);
								
							}
						} catch (Exception ex) {

							s("oneKeyCreateRole exception:"+ex.getMessage());
							utils.tips.showShort(KeyCode.STR_THROW_EXCEPTION, c);
							ex.printStackTrace();

						}
						
					} else {
						
						s("oneKeyCreateRole web return empty.");

						if (!info.containsKey(ParamKeys.MSG))
							info.put(ParamKeys.MSG, config.getLang(KeyCode.STR_QUICKREG_FAILED));
						
					}
				}
				

				// Reached by every failure path, including a failed request, which gets no log
				// line here; the default text is added only when MSG is absent.
				if (!info.containsKey(ParamKeys.MSG))
					info.put(ParamKeys.MSG, config.getLang(KeyCode.STR_QUICKREG_FAILED));
				callback.OnComplete(RetCode.QUICKREG_FAILED, info);

			}
		}, ParamKeys.LOGIN_TYPE_QUICKREGISTER);
					
	}
	
	@Override
	public void oneKeyCreateRole(final IAPICallback callback) {
		// Delegates with an empty map, so the credentials come from local generation.
		oneKeyCreateRole(new HashMap<ParamKeys, String>(), callback);
	}

	/**
	 * Change the password by sending a change password request.
	 * 
	 * @param info the request params.<br>
	 * 
	 * @param callback callback when the request finished.<br>
	 */
	@Override
	public void changePassword(final HashMap<ParamKeys, String> info, final IAPICallback callback) {

		// The caller's callback gets the raw doRequest result with SUCCESS and RESULT; no response
		// code is parsed here.
		doRequest(info, callback, ParamKeys.LOGIN_TYPE_CHANGEPASSWORD);
					
	}
	
	/**
	 * Bind the user with cellphone number by sending a bind request.
	 * 
	 * @param info the request params.<br>
	 * 
	 * @param callback callback when the request finished.<br>
	 */
	@Override
	public void bindPhone(final HashMap<ParamKeys, String> info, final IAPICallback callback) {

		// As with changePassword, the raw request result goes straight to the caller.
		doRequest(info, callback, ParamKeys.LOGIN_TYPE_BINDCELLPHONE);
					
	}
	
	/**
	 * Do request by a certain type.
	 * @param info the param info.<br>
	 * @param callback callback when auth process finished.<br>
	 * @param loginType the request type.<br>
	 */
	private void doRequest(final HashMap<ParamKeys, String> info, final IAPICallback callback, ParamKeys loginType) {

		// check params
		if (!checkParams(info)) {
			// checkParams has already put a length message in MSG, so handleError can report it;
			// no request is sent.
			utils.commonWraper.handleError(info, callback);
			return;
		}
				
		// Stored as the numeric value of the type enum, e.g. LOGIN_TYPE_LOGIN's value as a decimal
		// string.
		info.put(ParamKeys.LOGIN_TYPE, Integer.toString(loginType.getValue()));
		
		// Order matters: the URL is resolved first, then common params are added, so they are
		// already in the map when signParams signs it with the KEY_SDK_USERS config value.
		String url = utils.commonWraper.getUrlByType(loginType);
		utils.commonWraper.provideParams(info);
		utils.commonWraper.signParams(info, config.getConfig(KeyCode.KEY_SDK_USERS));
		utils.commonWraper.doRequest(url, info, callback);
					
	}
	
	/**
	 * Check the username and password length.
	 * 
	 * @param info the check param info.<br>
	 * @return if check pass return true, else return false.<br>
	 */
	private Boolean checkParams(final HashMap<ParamKeys, String> info) {
		// An absent key skips the check; when present, the length must lie in [min, max]
		// inclusive, with defaults 0 and 20, so a 21-char name fails with default limits.
		if (info.containsKey(ParamKeys.USER_NAME)) {
			String userName = info.get(ParamKeys.USER_NAME);
			int len = userName.length();
			if (len < config.getConfig(KeyCode.MIN_USERNAME_LENGTH, 0) || len > config.getConfig(KeyCode.MAX_USERNAME_LENGTH, 20)) {
				String tipStr = String.format(config.getLang(KeyCode.STR_ERR_USERNAME_LENGTH),
						config.getConfig(KeyCode.MIN_USERNAME_LENGTH, 0), 
						config.getConfig(KeyCode.MAX_USERNAME_LENGTH, 0));
				// The error text shows the configured min and max lengths and is left in MSG for
				// handleError.
				info.put(ParamKeys.MSG, tipStr);
				return false;
			}
		}
		
		// Same inclusive bounds check for the password, with defaults 0 and 20.
		if (info.containsKey(ParamKeys.PASSWORD)) {
			String password = info.get(ParamKeys.PASSWORD);
			int len = password.length();
			if (len < config.getConfig(KeyCode.MIN_PASSWORD_LENGTH, 0) || len > config.getConfig(KeyCode.MAX_PASSWORD_LENGTH, 20)) {
				String tipStr = String.format(config.getLang(KeyCode.STR_ERR_PASSWORD_LENGTH),
						config.getConfig(KeyCode.MIN_PASSWORD_LENGTH,0), 
						config.getConfig(KeyCode.MAX_PASSWORD_LENGTH, 0));
				info.put(ParamKeys.MSG, tipStr);
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Set user (and password).
	 * When user had used a new account, save the username and maybe the password to local cache.
	 * This will let the same account username and password stay in the local cache, so when user next time to go, it will be better use.
	 * @param userName user name to set
	 * @param password password to set
	 */
	@Override
	public void setUser(String userName, String password) {
		s("setUser:"+userName);
		// An empty password skips caching altogether, so the name is not added to the list either.
		if ((userName != null) && (!"".equals(userName)) && (!"".equals(password))) {
			// The per-user key comes from the CACHE_KEY_USER format filled in with the user name.
			String key = String.format(config.getConfig(KeyCode.CACHE_KEY_USER), userName);
			db.write(key, password);
			
			// The list is capped at USERLIST_MAX_COUNT entries, 3 when unset.
			int userListCount = utils.config.getConfig(KeyCode.USERLIST_MAX_COUNT,3);
			// getUserList loads _userList from the cache first when needed, so it is non-null
			// below.
			if (getUserList().contains(userName))
			{
				// An existing name is removed so the add below moves it to the front instead of
				// duplicating it.
				_userList.remove(userName);
			}
			else if (_userList.size() >= userListCount)
			{
				// With the cap 3 and list [a,b,c], one pass removes index 2 to give [a,b]; adding
				// the new name then gives [new,a,b].
				for (int i=userListCount;i<=_userList.size();i++)
				{
					_userList.remove(Math.max(0, userListCount-1));
				}
			}
			// Newest name goes first, so the list is ordered most-recent first.
			_userList.add(0, userName);
			updateUserListCache();
		}
	}

	/**
	 * Delete a user from list.
	 * @param userName username to delete
	 */
	@Override
	public void delUser(String userName) {
		s("delUser"+userName);
		if ((userName != null) && (!"".equals(userName))) {
			String key = String.format(config.getConfig(KeyCode.CACHE_KEY_USER), userName);
			// The stored password is blanked by writing "" rather than removing the key.
			db.write(key, "");
			// The list cache is rewritten only when the name was actually listed.
			if (getUserList().contains(userName)) {
				_userList.remove(userName);
				updateUserListCache();
			}
		}
	}
	
	/**
	 * Update the user list to local cache.
	 */
	private void updateUserListCache() {
		// A null list means it was never loaded, so nothing is written and the stored list is
		// kept.
		if (_userList != null) {
			s("updateUserListCache");
			String str = "";
			for(String u:_userList)
			{
				// Builds a leading comma before each name, e.g. [a,b] gives ",a,b", trimmed below
				// to "a,b"; an empty list writes "".
				str += ","+u;
			}
			if (str.length()>0)
				str = str.substring(1);
			
			db.write(config.getConfig(KeyCode.CACHE_KEY_USERLIST), str);
		}
	}
	
	/**
	 * Get the cached password by a userName.
	 * @param userName the userName to get password
	 * @return return the cached password.
	 */
	@Override
	public String getPWD(String userName) {
		// Returns whatever is stored under that user's key, which is "" after delUser blanks it.
		String key = String.format(config.getConfig(KeyCode.CACHE_KEY_USER), userName);
		return db.read(key);
	}

	/**
	 * Get the user list.
	 * When use has login some account, above will be easier to use.
	 * @return return the user name list.
	 */
	@Override
	public ArrayList<String> getUserList() {
		// Loaded lazily on first call and cached in the field afterwards, so later changes go
		// through _userList.
		if (_userList == null) {
			String userlistStr = db.read(config.getConfig(KeyCode.CACHE_KEY_USERLIST), "");
			_userList = new ArrayList<String>();
			if (!"".equals(userlistStr))
			{
				String[] users = userlistStr .split(",");
				for(String u:users)
				{
					// Duplicates in the stored string are dropped while keeping first-seen order,
					// e.g. "a,b,a" gives [a,b].
					if (!_userList.contains(u))
						_userList.add(u);
				}
			}
		}
		return _userList;
	}

	/**
	 * Set whether the account page will lock the show-password-button.
	 * @param lock true if lock or false if unlock
	 */
	@Override
	public void setPWDLock(Boolean lock) {
		// Stored under the enum's string form of CACHE_KEY_PWDLOCK.
		db.write(KeyCode.CACHE_KEY_PWDLOCK.toString(), lock);
	}

	/**
	 * Get whether the account page will lock the show-password-button.
	 * @return return true if lock or false if unlock
	 */
	@Override
	public Boolean getPWDLock() {
		// Defaults to locked when nothing has been stored yet.
		return db.read(KeyCode.CACHE_KEY_PWDLOCK.toString(), true);
	}

	/**
	 * Auto login user by user cached autoLogin info such as username,password,MATK.
	 * Normally callback with code:<br>
	 * <i>RetCode.AUTOLOGIN_SUCCESS</i>: Login success,<br>
	 * <i>RetCode.AUTOLOGIN_FAIL</i>: Login fail. <br>
	 * 
	 * @param info the request params.
	 * 
	 * @param callback callback when loging process finished.<br>
	 */
	@Override
	public void autoLogin(final HashMap<ParamKeys, String> info, final IAPICallback callback) {

		s("autoLogin:"+info);
		// Same guard as login, reporting AUTOLOGIN_FAIL without sending anything.
		if (!isInited(true)) {
			callback.OnComplete(RetCode.AUTOLOGIN_FAIL, info);
			return;
		}
		
		// get the user name first and keep it in mem.
		Ikk.getInstance().put(ParamKeys.USER_NAME, info.get(ParamKeys.USER_NAME));
		
		// Unlike login, the stored machine token is not cleared first and the auto-login name and
		// password are not rewritten on success.
		doRequest(info, new IAPICallback() {
			@Override
			public void OnComplete(RetCode code, HashMap<ParamKeys, String> info) {
				
				// if success, parse the response
				if (code == RetCode.SUCCESS) {
					String result = info.get(ParamKeys.RESULT);
					HashMap<String,Object> ret = (HashMap<String,Object>)encode.parse(result);
					if (ret != null) {
						int c = -1;
						try {
							c = Integer.parseInt(ret.get("code").toString());
							
							String msg="";
							if (ret.containsKey("msg"))
								msg = ret.get("msg").toString();
							info.put(ParamKeys.MSG, msg);
							
							if (c == 0 ) {	//success.
								if (ret.containsKey("data")) {
									
									HashMap<String, Object> data = (HashMap<String, Object>)ret.get("data");
									if (data != null) {
										
										String keyUID = ParamKeys.UID.toString();
										String keyTK = ParamKeys.TOKEN.toString();
										String keyMTK = ParamKeys.MACHINE_TOKEN.toString();
										String keyFCM = ParamKeys.FCM_STATE.toString();
										
										
										// All of uid, token and machine token must be present;
										// otherwise code 0 still ends in AUTOLOGIN_FAIL.
										if (data.containsKey(keyUID) && data.containsKey(keyTK) && data.containsKey(keyMTK)) {
											// save the login results first
											String uid = data.get(keyUID).toString();
											String token = data.get(keyTK).toString();
											String fcm = data.get(keyFCM).toString();
											info.put(ParamKeys.UID, uid);
											info.put(ParamKeys.TOKEN, token);
											info.put(ParamKeys.MACHINE_TOKEN, data.get(keyMTK).toString());
											Ikk.getInstance().put(ParamKeys.UID, uid);
											Ikk.getInstance().put(ParamKeys.TOKEN, token);
											Ikk.getInstance().put(ParamKeys.FCM_STATE, fcm);
											// Only the newly issued machine token is persisted,
											// replacing the one used for this request.
											utils.db.write(ParamKeys.MACHINE_TOKEN.toString(), data.get(keyMTK).toString());
											
											s("autoLogin success");
											callback.OnComplete(RetCode.AUTOLOGIN_SUCCESS, info);
											return;
										}
									}
								}
							}
							else
							{
								s("autoLogin error code:"+c);
								utils.tips.showShort(KeyCode.STR_THROW_ERROR, c);
							}
						} catch (Exception ex) {
							s("autoLogin exception:"+ex.getMessage());
							utils.tips.showShort(KeyCode.STR_THROW_EXCEPTION, c);
							ex.printStackTrace();
						}
					}
					else
					{
						s("autoLogin web return empty.");

						if (!info.containsKey(ParamKeys.MSG))
							info.put(ParamKeys.MSG, config.getLang(KeyCode.STR_LOGIN_FAILED));
					}
				}
				else
				{
					s("autoLogin web request exception.");
				}
				
				// Single failure exit for every path that did not return above.
				callback.OnComplete(RetCode.AUTOLOGIN_FAIL, info);

			}
		}, ParamKeys.LOGIN_TYPE_AUTOLOGIN);
					
	}
	
	/**
	 * Let user logout from current login status.
	 */
	@Override
	public void logout() {
		// Blanks the auto-login name, password, machine token and login type by writing "" to
		// each; uid and token held in the Ikk singleton are not touched here.
		s("user logout");
		
		// clear user local info
		utils.db.writeList(
				new String[]{
					ParamKeys.AUTOLOGIN_USERNAME.toString(),
					ParamKeys.AUTOLOGIN_PASSWORD.toString(),
					ParamKeys.MACHINE_TOKEN.toString(),
					ParamKeys.LOGIN_TYPE.toString()},
				new String[]{"","","",""});
	}

}
