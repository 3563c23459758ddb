/*
 * Holds static helpers. They read and write the app's private preferences file "UNICOMDB", resolve
 * a content URI to a file path, and check an e-mail string's shape.
 */
package com.unicom;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class Utility {
	
	public static final  String UNICOMDB = "UNICOMDB";
	
	/**
	 * Stores the user name and password with an "isRem" flag set to true; commit writes them
	 * synchronously.
	 */
	public static void record(Activity act,String un,String pw){
		SharedPreferences settings = act.getSharedPreferences(UNICOMDB,act.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isRem", true);
		editor.putString("un", un);
		editor.putString("pw", pw);
		editor.commit();
	}
	
	/**
	 * Asks the media provider for the DATA column of the URI. A null cursor or an empty result
	 * falls back to the URI's own path.
	 */
	public static String getRealPathFromURI(Uri contentUri,Activity ac) { 
        String[] proj = { MediaStore.Images.Media.DATA }; 
        Cursor cursor = ac.managedQuery(contentUri, proj, null, null, null); 
        // a file address, or one that no provider or row answers, is taken as its own path
        if (cursor == null)
        	return contentUri.getPath();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
        if (!cursor.moveToFirst())
        	return contentUri.getPath();
        return cursor.getString(column_index); 
	}

	public static void storeValue(Activity act,String key,String value){
		SharedPreferences settings = act.getSharedPreferences(UNICOMDB,act.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key,value);
		editor.commit();
	}
	
	/**
	 * Any missing key yields "0", and callers such as judeLog rely on that default.
	 */
	public static String getValue(Activity act,String key){
		SharedPreferences settings = act.getSharedPreferences(UNICOMDB,act.MODE_PRIVATE);
		return settings.getString(key, "0");
	}
	
	public static boolean isMail(String mail){
		int y = mail.indexOf("@");
		int z = mail.lastIndexOf(".");
		return	y!=-1&&z!=-1&&y<z&&z-y!=1&&z!=0&&!mail.endsWith(".")&&y!=0;
	}
}
