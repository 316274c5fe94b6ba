/*
 * Wraps an Android SharedPreferences file as a typed key-value store, with overloads that take
 * either a plain name or a KeyCode (stored under its toString()). The preferences file is opened
 * in onLoad, so reads and writes before that throw on the null handle. getDB keeps one instance
 * per file name in a static map shared by all instances. Each write uses its own editor and
 * apply(), so the value is visible in memory at once while the disk write happens later.
 */
package com.pelberen.utils.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelberen.constants.KeyCode;
import com.pelberen.inter.managers.IIkkDataBase;
import com.pelberen.utils.IkkCommon;

import java.util.HashMap;
import java.util.Map;

public class IkkDataBase extends IkkCommon implements IIkkDataBase {
	public static final String DB_NAME = "kuyou_db";
	/**
	 * Static, so every instance, whatever its own file, reads and fills the same per-file cache.
	 */
	private static HashMap<String, IIkkDataBase> _dbs;
	private SharedPreferences db = null;
	private String _filename;

	public IkkDataBase(String filename){
		_filename = filename;
	}

	@Override
	public IIkkDataBase getDB(String filename) {
		if (_dbs == null){
			_dbs = new HashMap<>();
		}
		// Builds and init()s an instance only on the first request for a file name; later calls
		// return the cached one without calling init() again.
		IIkkDataBase db = _dbs.get(filename);
		if (db == null){
			db = new IkkDataBase(filename);
			db.init();
			_dbs.put(filename,db);
		}
		return db;
	}

	@Override
	public Boolean onLoad() {
		db = context.getSharedPreferences(_filename, Context.MODE_PRIVATE);
		return super.onLoad();
	}

	public IkkDataBase(){
		this(DB_NAME);
	}

	@Override
	public void write(String name, String value) {
		SharedPreferences.Editor editor = db.edit();
		editor.putString(name,value);
		editor.apply();
	}

	@Override
	public String read(String name) {
		// An absent key reads as the empty string, not null.
		return db.getString(name,"");
	}

	@Override
	public void writeList(String[] names, String[] values) {
		SharedPreferences.Editor editor = db.edit();
		// Pairs names and values by index up to the shorter array, so 3 names with 2 values write
		// 2 entries and drop the third name; all entries go through one editor and one apply().
		for (int i=0;i< Math.min(names.length,values.length);++i){
			editor.putString(names[i],values[i]);
		}
		editor.apply();
	}

	@Override
	public void write(String name, Boolean value) {
		SharedPreferences.Editor editor = db.edit();
		editor.putBoolean(name,value);
		editor.apply();
	}

	@Override
	public void write(String name, Float value) {
		SharedPreferences.Editor editor = db.edit();
		editor.putFloat(name,value);
		editor.apply();
	}

	@Override
	public void write(String name, Integer value) {
		SharedPreferences.Editor editor = db.edit();
		editor.putInt(name,value);
		editor.apply();
	}

	@Override
	public void write(String name, Long value) {
		SharedPreferences.Editor editor = db.edit();
		editor.putLong(name,value);
		editor.apply();
	}

	@Override
	public String read(String name, String defaultValue) {
		return db.getString(name,defaultValue);
	}

	@Override
	public Boolean read(String name, Boolean defaultValue) {
		return db.getBoolean(name,defaultValue);
	}

	@Override
	public Float read(String name, Float defaultValue) {
		return db.getFloat(name,defaultValue);
	}

	@Override
	public Integer read(String name, Integer defaultValue) {
		// The typed reads use SharedPreferences' getters, which throw ClassCastException if the
		// key was stored with a different type (for example read as Integer after write as
		// String).
		return db.getInt(name,defaultValue);
	}

	@Override
	public Long read(String name, Long defaultValue) {
		return db.getLong(name,defaultValue);
	}

	@Override
	public String read(KeyCode keycode) {
		return read(keycode.toString());
	}

	@Override
	public String read(KeyCode keycode, String defaultValue) {
		return read(keycode.toString(),defaultValue);
	}

	@Override
	public Boolean read(KeyCode keycode, Boolean defaultValue) {
		return read(keycode.toString(),defaultValue);
	}

	@Override
	public Float read(KeyCode keycode, Float defaultValue) {
		return read(keycode.toString(),defaultValue);
	}

	@Override
	public Integer read(KeyCode keycode, Integer defaultValue) {
		return read(keycode.toString(),defaultValue);
	}

	@Override
	public Long read(KeyCode keycode, Long defaultValue) {
		return read(keycode.toString(),defaultValue);
	}

	@Override
	public Map<String, ?> getAll() {
		// Unlike the other methods, this one checks for the unopened case and returns null instead
		// of throwing.
		return db!=null? db.getAll() : null;
	}

	@Override
	public void clear(){
		// Removes every key in this instance's preferences file only; other cached files are
		// untouched.
		db.edit().clear().apply();
	}
}
