/*
 * Constants only: action names sharing one prefix, payload keys, data-type codes and JSON field
 * names; it holds no state or methods.
 */
package com.prirofen.lib.media.audio;

public class ILocalMusic {
	
	
	/**
	 * The prefix embeds the simple class name, so renaming this class changes every action string
	 * built from it.
	 */
	private static final String ACTION_BASE = "punica."+ILocalMusic.class.getSimpleName()+".";

	public static final String ACTION_VIEW_CREATE      = ACTION_BASE + "create";

	public static final String ACTION_VIEW_DESTORY      = ACTION_BASE + "destory";
	
	
	
	public static final String ACTION_CONTENT_DATA     = ACTION_BASE + "requst_data";

	
	
	public final static String KEY_DATA_TYPE = "dtype";
	public final static String KEY_JSONDATA = "data";
	
	/**
	 * Codes run 0 to 3; IMusic also defines 2 as now-playing.
	 */
	public static final int DATA_TYPE_INIT = 0;
	public static final int DATA_TYPE_LIST = 1;
	public final static int DATA_TYPE_NOWPLAY = 2;
	public final static int DATA_TYPE_PLAYER_STATE = 3;

	
	public static final String JSON_KEY_DATALIST = "list";
	public static final String JSON_KEY_COUNT_LOCAL = "lcount";
	public static final String JSON_KEY_COUNT_BOOK  = "bcount";
	public static final String JSON_KEY_COUNT_MUSIC = "pcount";
	public static final String JSON_KEY_PLAY_STATE = "pstate";
	public static final String JSON_KEY_NOW_PLAY_AUDIO = "now_au";
	
}
