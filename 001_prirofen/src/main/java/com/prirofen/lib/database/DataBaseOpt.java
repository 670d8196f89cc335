/*
 * Replaces the single stored token record in the provider's system-info table. saveToken queries
 * the table and deletes every row if any exist. It then inserts one row with the four given
 * values, so afterwards the table holds just that record.
 */
package com.prirofen.lib.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.prirofen.lib.config.LauncerSetting;

import org.json.JSONException;

public class DataBaseOpt {
	/**
	 * Columns for the existence check in saveToken; only the row count of that query is used, not
	 * the values.
	 */
	public static String[] PROJECTION = new String[] {   
		LauncerSetting.SystemInfo.ACCESS_TOKEN,
		LauncerSetting.SystemInfo.TOKEN_SECRET,
		LauncerSetting.SystemInfo.CONSUMER_KEY,
		LauncerSetting.SystemInfo.CONSUMER_SECRET

	};
	/**
	 * Used only to reach the ContentResolver.
	 */
	Context mcontext; 
	public DataBaseOpt(Context context) {  
		super();  
		mcontext=context;
	}  

	public void saveToken(String accessToken,String tokenSecret,String consumer_key,String consumer_secret) throws JSONException {
		
		ContentResolver mResolver  = mcontext.getContentResolver(); 
		Cursor mCursor = mResolver.query(LauncerSetting.SystemInfo.CONTENT_URI, PROJECTION, null, null, null);
		// Only one token row is kept, so existing rows are removed first
		if(mCursor.getCount() != 0){
			mCursor.close();
			mResolver  = mcontext.getContentResolver(); 
			mResolver.delete(LauncerSetting.SystemInfo.CONTENT_URI, null, null);
		} else {
			mCursor.close();
		}
		// The insert runs whether or not the delete happened; on an empty table it is the only
		// write.
		mResolver  = mcontext.getContentResolver(); 

        ContentValues values = new ContentValues();
        values.put(LauncerSetting.SystemInfo.ACCESS_TOKEN,accessToken);
        values.put(LauncerSetting.SystemInfo.TOKEN_SECRET,tokenSecret);
        values.put(LauncerSetting.SystemInfo.CONSUMER_KEY,consumer_key);
        values.put(LauncerSetting.SystemInfo.CONSUMER_SECRET,consumer_secret);
        mResolver.insert(LauncerSetting.SystemInfo.CONTENT_URI, values);
        
    }

}
