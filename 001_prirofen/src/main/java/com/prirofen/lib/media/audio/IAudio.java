/*
 * Describes an audio item through read-only getters for its IDs, names, network and local
 * locations for audio and image, duration, extra JSON text, title and two type codes, with a
 * string key constant for each field.
 */
package com.prirofen.lib.media.audio;

public interface IAudio {
	public static final int PLAY_TYPE_NET = 0;
	public static final int PlAY_TYPE_LOCAL= 1;
	/**
	 * TYPE_ codes restart at 0, overlapping the PLAY_TYPE_ values, so a bare 0 is ambiguous
	 * without knowing which field it came from.
	 */
	public static final int TYPE_LOCAL = 0;
	public static final int TYPE_BOOK = 1;
	public static final int TYPE_MUSIC = 2;
	public static final String _ID = "_id";
	public static final String KEY_ALBUM_NAME = "album";
	public static final String KEY_ARTIST_NAME = "artist";
	public static final String KEY_AUDIO_URL = "au_url";
	public static final String KEY_AUDIO_LOCAL_PATH = "au_path";
	public static final String KEY_CUSTOM_ID ="cid";
	public static final String KEY_DURATION = "dura";
	public static final String KEY_EXTRAJSON = "json";
	public static final String KEY_IMAGE_URL = "img_url";
	public static final String KEY_IMAGE_LOCAL_PATH = "img_path";
	public static final String KEY_TITLE = "title";
	public static final String KEY_PLAY_TYPE = "pType";
	public static final String KEY_TYPE = "type";
	public static final String KEY_JSON_ALBUM_ID = "albumID";
	public static final String KEY_JSON_ARTIST_ID = "artistID";
	
	/**
	 * Two identifiers: this int and the String from getCustomID.
	 */
	public int get_ID();
	public String getAlbum_name();
	public String getArtist_name();
	public String getAudioUrl();
	public String getAudioLocalPath();
	public String getCustomID();
	public int getDuration();
	public String getExtraJsonData();
	public String getImageUrl();
	public String getImageLocalPath();
	public String getTitle();
	public int getPlayType();
	public int getAudioType();
	
}
