/*
 * Sends playback commands and audio lists to a media player as broadcasts, and defines the action
 * names, extra keys and int codes that sender and receiver share. Each command intent carries
 * KEY_CMD with a command code and KEY_APP with an app code, plus any further extras. Most helpers
 * go through cmd and sendBroadCast, which copy a map of strings into extras. start and sendList
 * build their own intents and put audio items in as JSON strings built by AudioMoudleUtil. No
 * method here sends the status, position or scanner actions.
 */
package com.prirofen.lib.media;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.prirofen.lib.media.audio.AudioMoudleUtil;
import com.prirofen.lib.media.audio.IAudio;
import com.prirofen.lib.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public class MediaCenter {
	/**
	 * Every action name starts with this prefix, which includes the class's simple name, so
	 * renaming the class changes the strings that receivers must match.
	 */
	private static final String ACTION_BASE = "punica." + MediaCenter.class.getSimpleName();
	/**
	 * The action that start, pause, stop, setPlayList and cmd send on.
	 */
	public static final String ACTION_RECEIVE_CMD = ACTION_BASE + ".cmd.";
	public static final String ACTION_SEND_PLAYER_STATUS = ACTION_BASE + ".status";
	public static final String ACTION_SEND_PLAYER_PLAY_POSITION = ACTION_BASE + ".position";
	public static final String ACTION_SEND_START_PLAYER = ACTION_BASE + ".startplayer";
	public static final String ACTION_PLAYLIST_CHANGED = ACTION_BASE + ".plist_change";
	public static final String ACTION_SCANER_ALL_FILE_SCANNED = ACTION_BASE + ".sc_all_file";
	public static final String ACTION_SCANER_ALL_MEDIA_SCANNED = ACTION_BASE + ".sc_all_media";
	public static final String ACTION_SCANER_START_SCAN = ACTION_BASE + ".sc_start";

    public static final String ACTION_START_MEDIA_SERVICE = "com.punica.MediaService.start";
    public static final String KEY_EXTRA_URL = "url";
	public static final String KEY_CMD = "cmd";
	//APP
	public static final int APP_MUSIC= 0;
	public static final int APP_TALKING = 1;
	public static final int APP_LOCAL_AUDIO = 2;
	public static final int APP_REMOTE_CLIENT = 3;
	public static final int APP_MUSIC_WEB = 4;
	public static final int APP_MUSIC_OTHER = 5;
	
	
	/**
	 * These short strings, such as "pos", are the actual extra keys, so the receiving side must
	 * read the same strings.
	 */
	public static final String KEY_SAVE_FILE_PATH = "fPath";
	public static final String KEY_IS_CACHE = "is_cache";
	public static final String KEY_APP = "app";
	public static final String KEY_AUDIO = "audio";
	public static final String KEY_LIST = "list";
	public static final String KEY_NOW_POSITION = "pos";
	public static final String KEY_LOOP_TYPE = "lpt";
	public static final String KEY_CMD_NUM = "a_int";
	public static final String KEY_PLAYER_STATUS = "sta";
	public static final String KEY_DURATION= "dura";
    public static final String KEY_INFO= "info";
    public static final String KEY_PACKAGE_NAME = "pack";
    public static final String KEY_ACTIVITY_NAME = "act";
    public static final String KEY_NUM = "num";

	//CMDS
	public static final int START = 0;
	public static final int PAUSE = 1;
	public static final int RESUME = 2;
	public static final int STOP = 3;
	public static final int SET_PLAYLIST = 4;
	public static final int GET_PLAYLIST = 5;
	public static final int GET_LOCAL_MUSIC_LIST = 6;
	public static final int GET_LOCAL_BOOK_LIST = 7;
	public static final int GET_LOCAL_CUSTOM_AUDIO_LIST = 8;
	public static final int SET_LOOP_TYPE = 9;
	public static final int GET_LOOP_TYPE = 10;
	public static final int NEXT = 11;
	public static final int PREV = 12;
	public static final int GET_LOCAL_MUSIC_INIT_DATA = 13;
	public static final int GET_NOW_PLAY = 14;
	public static final int SEEK = 15;
	public static final int GET_LOCAL_ALL_MEDIA = 16;
	
	//PLAY_TYPE
	public static final int LOOP_TYPE_ORDER = 0;
	public static final int LOOP_TYPE_RANDOM = 2;
	public static final int LOOP_TYPE_SINGLE = 3;
	
	//PLAYER_STATES
	public static final int STATUS_PREPARING = -1;
	public static final int STATUS_STOPED = -3;
	public static final int STATUS_PAUSED = 2;
	public static final int STATUS_PLAYING = 1;
	public static final int STATUS_PREPARED = 0;
	public static final int STATUS_COMPLETED = -4;
	public static final int STATUS_ERROR = -5;
			
	/**
	 * Built once at class load from the external storage root; the trailing slash lets a file name
	 * be appended directly.
	 */
	public static final String MP3_CACHE_PATH = Environment.getExternalStorageDirectory() + "/punica/mp3cache/";
	
	/**
	 * Starts the service by action alone and passes the package and activity names as extras.
	 */
	public static void startMediaService(Context context, String packName, String actName){
		Intent intent = new Intent(ACTION_START_MEDIA_SERVICE);
		intent.putExtra(KEY_PACKAGE_NAME, packName);
		intent.putExtra(KEY_ACTIVITY_NAME, actName);
		context.startService(intent);
	}
	
	/**
	 * Beyond the command and app, this variant also carries the cache flag and the package and
	 * activity names. A null audio leaves out KEY_AUDIO, and a JSONException while building the
	 * JSON stops the method before anything is sent.
	 */
	public static void start(Context context, IAudio audio, int app, boolean isCache, String packageName, String activityName) throws JSONException{
   		Intent i = new Intent(ACTION_RECEIVE_CMD);
   		i.putExtra(MediaCenter.KEY_CMD, MediaCenter.START);
   		i.putExtra(MediaCenter.KEY_APP, app);
   		i.putExtra(MediaCenter.KEY_IS_CACHE, isCache);
   		i.putExtra(MediaCenter.KEY_PACKAGE_NAME, packageName);
   		i.putExtra(MediaCenter.KEY_ACTIVITY_NAME, activityName);
   		if(audio != null){
   	   		i.putExtra(MediaCenter.KEY_AUDIO, AudioMoudleUtil.buildJsonObjectWithIAudio(audio).toString());
   		}
   		context.sendBroadcast(i);
   	}

	public static void start(Context context, IAudio audio, int app) throws JSONException{
   		Intent i = new Intent(ACTION_RECEIVE_CMD);
   		i.putExtra(MediaCenter.KEY_CMD, MediaCenter.START);
   		i.putExtra(MediaCenter.KEY_APP, app);
   		if(audio != null){
   	   		i.putExtra(MediaCenter.KEY_AUDIO, AudioMoudleUtil.buildJsonObjectWithIAudio(audio).toString());
   		}
   		context.sendBroadcast(i);
   	}
   	
   	/**
   	 * Sends the link under KEY_EXTRA_URL instead of an audio JSON string.
   	 */
   	public static void start(Context context, String link, int app){
   		Intent i = new Intent(ACTION_RECEIVE_CMD);
   		i.putExtra(KEY_CMD, START);
   		i.putExtra(KEY_APP, app);
   		i.putExtra(KEY_EXTRA_URL, link);
   		context.sendBroadcast(i);
   	}
   	
   	public static void pause(Context context, int app){
   		Intent i = new Intent(ACTION_RECEIVE_CMD);
   		i.putExtra(MediaCenter.KEY_CMD, MediaCenter.PAUSE);
   		i.putExtra(MediaCenter.KEY_APP, app);
   		context.sendBroadcast(i);
   	}
   	
   	public static void stop(Context context, int app){
   		Intent i = new Intent(ACTION_RECEIVE_CMD);
   		i.putExtra(MediaCenter.KEY_CMD, MediaCenter.STOP);
   		i.putExtra(MediaCenter.KEY_APP, app);
   		context.sendBroadcast(i);
   	}
   	
   	/**
   	 * Puts the whole list into one JSON string under KEY_LIST, logs it at verbose level, and sends
   	 * it on the caller's action with the caller's command code.
   	 */
   	public static <T extends IAudio> void sendList(Context context, ArrayList<T> list, int cmd, int app, String broadcastAction) throws JSONException{
		Intent i = new Intent(broadcastAction);
		i.putExtra(MediaCenter.KEY_CMD, cmd);
   		i.putExtra(MediaCenter.KEY_APP, app);
   		String str = AudioMoudleUtil.buildJsonDataWithIAudioList(list);
   		Log.v("mediacenter", "audio list json data is " + str);
   		i.putExtra(MediaCenter.KEY_LIST,str);
   		context.sendBroadcast(i);
	}
	
	public static <T extends IAudio> void setPlayList(Context context, ArrayList<T> list, int app) throws JSONException{
		sendList(context,list,SET_PLAYLIST,app, ACTION_RECEIVE_CMD);
	}
	
	/**
	 * Copies each map entry into a String extra and skips the loop for a null or empty map. It
	 * always returns 0, so the result does not report delivery.
	 */
	public static int sendBroadCast(Context context, String broadcastAction,int cmd, int app, HashMap<String,String> map){
		Intent intent = new Intent(broadcastAction);
		intent.putExtra(KEY_CMD, cmd);
		intent.putExtra(KEY_APP, app);
		if(map != null && map.size()>0){
			Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, String> entry = it.next();
				intent.putExtra(entry.getKey(), entry.getValue());
				Log.i("MediaCenter", "send cmd key is " + entry.getKey() + " value is " + entry.getValue());
			}
		}
		context.sendBroadcast(intent);
		return 0;
	}
	
	public static int cmd(Context context, int cmd, int app, HashMap<String,String> map){
		return sendBroadCast(context, ACTION_RECEIVE_CMD , cmd,app,map);
	}
	

	public static int getLocalPunicaMusicList(Context context, int app){
		return cmd(context, GET_LOCAL_MUSIC_LIST, app, null);
	}
	
	public static int getLocalBookAudioList(Context context, int app){
		return cmd(context, GET_LOCAL_BOOK_LIST, app, null);
	}

	public static int getLocalCustomAudioList(Context context, int app){
		return cmd(context, GET_LOCAL_CUSTOM_AUDIO_LIST, app, null);
	}
	
	
	/**
	 * The loop type is sent as text: type 2 becomes "lpt" = "2", not an int extra.
	 */
	public static int setLoopType(Context context, int type, int app){
		HashMap<String, String> map= new HashMap<String,String>();
		map.put(KEY_LOOP_TYPE, String.valueOf(type));
		return cmd(context, SET_LOOP_TYPE, app, map);
	}

	public static int getNowPlay(Context context, int app){
		return cmd(context, GET_NOW_PLAY, app, null);
	}
	
	public static int getLoopType(Context context, int app){
		return cmd(context, GET_LOOP_TYPE, app, null);
	}

	public static int next(Context context, int app){
		return cmd(context, NEXT, app, null);
	}
	
	public static int prev(Context context, int app){
		return cmd(context, PREV, app, null);
	}
	
	/**
	 * The position is likewise sent as text, so seeking to 30000 puts "30000" under
	 * KEY_NOW_POSITION.
	 */
	public static int seek(Context context, int position, int app){
		HashMap<String, String> map= new HashMap<String,String>();
		map.put(KEY_NOW_POSITION, String.valueOf(position));
		return cmd(context, SEEK, app, map);
	}


}
