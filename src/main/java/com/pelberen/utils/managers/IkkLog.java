/*
 * Routes SDK log messages and exports the stored ones as HTML pages. d, e, w and i go straight to
 * Android logcat under TAG_SDK. s masks token values, echoes the message in debug mode, and stores
 * it on the worker thread in a key-value database named after the start time, keyed by
 * millisecond. Records that arrive before start() are buffered in _saveData. start() then flushes
 * them, adds the database name to the list under keyLogCache and creates the logs directory.
 * onLoad() must run first because it creates _saveData, and exportToHtml needs logPath, which only
 * start() sets.
 */
package com.pelberen.utils.managers;

import android.util.Log;

import com.pelberen.inter.managers.IIkkDataBase;
import com.pelberen.inter.managers.IIkkLog;
import com.pelberen.utils.IkkCommon;

import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class IkkLog extends IkkCommon implements IIkkLog,Comparator<Long>{
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Key under which utils.db keeps the comma-separated list of log database names, e.g.
	 * "kklog_1000,kklog_2000"; exportToHtml walks this list.
	 */
	String keyLogCache = "keyLogCache";
	private static final String TAG = "KKWang";
	private static final String TAG_SDK = TAG + ".SDK";
	private IIkkDataBase logdb = null;
	private Boolean isDebug = false;
	/**
	 * Set of records for the millisecond in writeTime; the initial -1 makes the first record
	 * always open a new set.
	 */
	private Set<String> logs;
	private long writeTime = -1;
	private String logPath = null;
	/** A token's value as maps, queries and JSON write it, e.g. "token=ab12" or "\"machine_token\":\"ab12\"". */
	private static final Pattern TOKEN_VALUE = Pattern.compile("(token\"?\\s*[=:]\\s*\"?)[^\",&}\\s]+");
	private static final String HTML_TEMPLATE = "<html><head><title>%s</title></head><body>%s</body></html>";
	/**
	 * Holds each pre-start set under its millisecond; created in onLoad(), so s must not run
	 * before onLoad().
	 */
	private Map<Long, Set<String>> _saveData;
	@Override
	public Boolean onLoad() {
		_saveData = new HashMap<Long, Set<String>>();
		return super.onLoad();
	}

	@Override
	public Boolean start() {
		// The name embeds the start time, so each start() opens a fresh database.
		String dbName = "kklog_" + getCurrentTime();
		logdb = utils.db.getDB(dbName);
		// 处理_saveData
		Set<Long> times = _saveData.keySet();
		for (Long t : times) {
			Set<String> logs = _saveData.get(t);
			if (logs != null && !logs.isEmpty()) {
				// Each value is the set's toString, e.g. "[a, b]", which handleDB later unwraps.
				logdb.write(t + "", logs.toString());
			}
		}
		isDebug = utils.config.isDebugMode();
		writeNewLogDB(dbName);
		
		logPath = utils.assets.getExternalFilesDir()+"/"+"logs";
		new File(logPath).mkdirs();
		return super.start();
	}

	private void writeNewLogDB(String dbName) {
		// read log db list
		String[] dbNames = utils.db.read(keyLogCache, "").split(",");
		ArrayList<String> dbs = new ArrayList<String>();
		for(String s : dbNames){
			dbs.add(s);
		}
		// A name already listed is not appended again.
		if (!dbs.contains(dbName)) {
			dbs.add(dbName);
			StringBuffer val = new StringBuffer();
			for (String u : dbs) {
				if (!utils.valid.isNullOrEmpty(u)) {
					val.append(u + ",");
				}
			}
			if (val.length() > 0) {
				// Drops the trailing comma, so "a,b," becomes "a,b".
				val.setLength(val.length() - 1);
			}
			String dbListStr = val.toString();
			utils.db.write(keyLogCache, dbListStr);
		}
	}

	private long getCurrentTime() {
		return System.currentTimeMillis();
	}

	@Override
	public void d(String log) {
		Log.d(TAG_SDK, log);
	}

	@Override
	public void e(String err) {
		Log.e(TAG_SDK, err);
	}

	@Override
	public void w(String warning) {
		Log.w(TAG_SDK, warning);
	}

	@Override
	public void s(String message) {
		// Console output happens only in debug mode; the record is always stored on the worker
		// thread. Tokens are masked in both, since records are exported to pages.
		final String log = TOKEN_VALUE.matcher(message).replaceAll("$1***");
		if (isDebug)
			Log.i(TAG_SDK, "#sdk:" + log);
		utils.thread.run(new Runnable() {
			@Override
			public void run() {
				long currentTime = getCurrentTime();
				// A second record in the same millisecond joins the current set, and the whole set
				// is rewritten under the same key, so one key holds every record of that
				// millisecond; identical records collapse into one.
				if (writeTime != currentTime) {
					writeTime = currentTime;
					logs = new HashSet<String>();
					// Before start() each set is kept under its own millisecond for start() to write.
					if (logdb == null) {
						_saveData.put(currentTime, logs);
					}
				}
				logs.add(log);
				if (logdb != null) {
					logdb.write(currentTime + "", logs.toString());
				}
			}
		});
	}

	@Override
	public void i(String information) {
		Log.i(TAG_SDK, information);
	}

	@Override
	public void exportToHtml() {
		utils.thread.run(new Runnable() {
			@Override
			public void run() {
				String[] dbNames = utils.db.read(keyLogCache, "").split(",");
				ArrayList<String> handled = new ArrayList<String>();
				for (String dbName : dbNames) {
					if (!utils.valid.isNullOrEmpty(dbName)) {
						boolean isSuccess = handleDB(dbName);
						// The current database stays listed: records go on coming into it.
						if (isSuccess && utils.db.getDB(dbName) != logdb) {
							handled.add(dbName);
						}
					}
				}
				// The list is rewritten without the names whose pages were written.
				ArrayList<String> dbs = new ArrayList<String>();
				for(String s : dbNames){
					if(!handled.contains(s)){
						dbs.add(s);
					}
					StringBuffer val = new StringBuffer();
					for (String u : dbs) {
						if (!utils.valid.isNullOrEmpty(u)) {
							val.append(u + ",");
						}
					}
					if (val.length() > 0) {
						val.setLength(val.length() - 1);
					}
					String dbListStr = val.toString();
					utils.db.write(keyLogCache, dbListStr);
				}
				// Runs after every page has been written, so the index lists them.
				writeLogList();
			}
		});
	}

	protected void writeLogList() {
		File fileLogPath = new File(logPath);
		if(fileLogPath.exists()){
			File[] files = fileLogPath.listFiles();
			String filepath = logPath+"/logs.html";
			StringBuffer sb = new StringBuffer();
			sb.append("<ol>");
			for(File f:files){
				String filename = f.getName();
				// "kklog_1000.html" yields "1000"; a name that does not parse, such as
				// "logs.html", throws and is skipped by the empty catch.
				String datetimeStr = filename.substring(filename.indexOf("_") + 1, filename.lastIndexOf("."));
				try {
					String time = sdf.format(new Date(Long.parseLong(datetimeStr)));
					sb.append(String.format("<li><a href=\"%s\">%s</a></li>",filename,time));
				} catch (Exception e) {
				}
			}
			sb.append("</ol>");
			try {
				OutputStream out = utils.assets.getOutputStream(filepath);
				OutputStreamWriter sw = new OutputStreamWriter(out);
				sw.write(String.format(HTML_TEMPLATE, "logs",sb.toString()));
				sw.flush();
				sw.close();
				out.flush();
				out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Writes one database as an HTML page, with one timestamped list per key in ascending time
	 * order. It returns false when the page could not be written.
	 */
	protected boolean handleDB(String dbName) {
		IIkkDataBase db = utils.db.getDB(dbName);
		String filepath = logPath+"/"+dbName+".html";
		utils.log.s("导出路径:"+filepath);
		OutputStream out = utils.assets.getOutputStream(filepath);
		OutputStreamWriter sw = new OutputStreamWriter(out);
		StringBuffer sb = new StringBuffer();
		Map<String, ?> all = db.getAll();
		Set<String> keys = all.keySet();
		// The comparator orders keys by numeric value, so 999 precedes 1000, whereas string order
		// would put "1000" first.
		Set<Long> times = new TreeSet<Long>(this);
		for (String s : keys) {
			times.add(Long.parseLong(s));
		}
		for (long time : times) {
			String content = db.read(time+"");
			if(!utils.valid.isNullOrEmpty(content)){
				// Strips the brackets of the set's toString: "[a, b]" becomes "a, b", which then
				// splits into "a" and " b"; a record containing a comma is split across list
				// items.
				if(content.length()>2)
					content = content.substring(1,content.length()-1);
				String t = sdf.format(new Date(time));
				sb.append(String.format("<p>%s</p>\n\r", t));
				String[] list = content.split(",");
				sb.append("<ol>");
				for (String s : list) {
					sb.append(String.format("<li>%s</li>", s));
				}
				sb.append("</ol>");
			}
		}
		try {
			// A database with no records yields an empty file.
			if(sb.length()>0){
				sw.write(String.format(HTML_TEMPLATE, dbName,sb.toString()));
			}
			sw.flush();
			sw.close();
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A false result keeps the name in keyLogCache, so the next export tries it again.
			return false;
		}
		return true;
	}

	@Override
	public int compare(Long lhs, Long rhs) {
		return Long.compare(lhs, rhs);
	}
}
