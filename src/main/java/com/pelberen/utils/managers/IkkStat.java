/*
 * Sends signed statistics requests when the component is initialised: an install report only while
 * no install marker is stored in utils.db, then a startup report every time. Each request is built
 * by utils.commonWraper, signed with the KEY_SDK_STAT config value and sent to a URL from config.
 * Each callback parses the result with encode.parse and treats a "code" of 0 as success. The
 * marker is written only by the startup report's success handler, so the install report is sent on
 * each init until a startup report has succeeded once.
 */
package com.pelberen.utils.managers;

import com.pelberen.constants.KeyCode;
import com.pelberen.constants.ParamKeys;
import com.pelberen.constants.RetCode;
import com.pelberen.inter.IAPICallback;
import com.pelberen.inter.managers.IIkkStat;
import com.pelberen.utils.IkkCommon;

import java.util.HashMap;

public class IkkStat extends IkkCommon implements IIkkStat {
	final private String KEY_INSTALL = "IKKSTAT_KEY_INSTALL";

	@Override
	public void inited() {
		// setup runs first, so its isFirstTime check reads the db before open issues its own
		// request.
		setup();
		open();
		super.inited();
	}

	@Override
	public void setup() {
		if (!isFirstTime()) {
			s("IkkStat setup: not first time.");
			return;
		}

		String url = utils.config.getConfig(KeyCode.STAT_INSTALL_URL);
		HashMap<ParamKeys, String> params = new HashMap<ParamKeys, String>();
		utils.commonWraper.provideInstallParams(params);
		utils.commonWraper.signParams(params,
				utils.config.getConfig(KeyCode.KEY_SDK_STAT));
		
		utils.commonWraper.doRequest(url, params, new IAPICallback() {

			@Override
			public void OnComplete(RetCode code, HashMap<ParamKeys, String> info) {
				if (code == RetCode.SUCCESS) {
					String result = info.get(ParamKeys.RESULT);
					HashMap<String, Object> ret = (HashMap<String, Object>) encode
							.parse(result);

					// c stays -1 when "code" cannot be parsed, so the success branch is skipped; a
					// non-zero code produces no log.
					int c = -1;
					if (ret != null && ret.containsKey("code")) {
						try {
							c = Integer.parseInt(ret.get("code").toString());
						} catch (Exception ce) {
							s("IkkStat setup failed, error code");
						}

						if (c == 0) {
							s("IkkStat setup stat success.");
						}
					} else {
						s("IkkStat setup failed, no code");
					}
				} else {
					s("IkkStat setup failed");
				}
			}
		});
	}

	private boolean isFirstTime() {
		String record = utils.db.read(KEY_INSTALL);
		// Any non-empty stored value counts as already installed.
		return (record == null || "".equals(record));
	}

	@Override
	public void open() {
		String url = utils.config.getConfig(KeyCode.STAT_STARTUP_URL);
		HashMap<ParamKeys, String> params = new HashMap<ParamKeys, String>();
		utils.commonWraper.provideStartupParams(params);
		utils.commonWraper.signParams(params,
				utils.config.getConfig(KeyCode.KEY_SDK_STAT));
		
		utils.commonWraper.doRequest(url, params, new IAPICallback() {

			@Override
			public void OnComplete(RetCode code, HashMap<ParamKeys, String> info) {
				if (code == RetCode.SUCCESS) {
					String result = info.get(ParamKeys.RESULT);
					HashMap<String, Object> ret = (HashMap<String, Object>) encode
							.parse(result);

					int c = -1;
					if (ret != null && ret.containsKey("code")) {
						try {
							c = Integer.parseInt(ret.get("code").toString());
						} catch (Exception ce) {
							s("IkkStat open failed, error code");
						}

						if (c == 0) {
							s("IkkStat open stat success.");
							// The key is stored as its own value; isFirstTime only checks that the
							// value is non-empty.
							utils.db.write(KEY_INSTALL, KEY_INSTALL);
						}
					} else {
						s("IkkStat open failed, no code");
					}
				} else {
					s("IkkStat open failed");
				}
			}
		});
	}

}
