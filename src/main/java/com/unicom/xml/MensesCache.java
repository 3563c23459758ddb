/*
 * Keeps two process-wide maps, one of parsed DataBean lists and one of drawables, each keyed by a
 * caller-chosen string. They are static, so every caller shares one cache for the life of the
 * process.
 */
package com.unicom.xml;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据和图片缓存类
 */
public class MensesCache {
	private static HashMap<String,ArrayList<DataBean>> dataCache = new HashMap<String,ArrayList<DataBean>>();
	private static HashMap<String,Drawable> imgCache = new HashMap<String,Drawable>();
	
	public static void putData(String s,ArrayList<DataBean> data){
		Log.v("xmlrst", "put data");
		// A second put with the same key replaces the earlier list; getData returns null for a key
		// never put.
		dataCache.put(s, data);
	}
	
	public static ArrayList<DataBean> getData(String s){
		return dataCache.get(s);
	}
	
	public static void putImage(String s,Drawable d){
		imgCache.put(s, d);
	}
	
	public static Drawable getImage(String s){
		return imgCache.get(s);
	}
}
