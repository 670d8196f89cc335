/*
 * Turns IAudio items and player state into JSON under the keys AudioApi's parsers read, and builds
 * cache file locations named by the MD5 of a URL through CommonUtil. Image files go to the
 * external cache path when external storage is mounted, and otherwise to the given path or a fixed
 * internal directory. Audio files always go to the MP3 cache path. Both file methods create the
 * directory when missing but return only a File handle, without creating the file.
 */
package com.prirofen.lib.media.audio;

import android.os.Environment;

import com.prirofen.lib.config.PunicaConfig;
import com.prirofen.lib.utils.CommonUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioMoudleUtil {

	/**
	 * iAudios must not be null; an empty list gives "[]".
	 */
	public static <T extends IAudio> String buildJsonDataWithIAudioList(
			ArrayList<T> iAudios) throws JSONException {
		JSONArray jsonArray = buildJsonArrayWithIAudioList(iAudios);
		return jsonArray.toString();
	}

	public static <T extends IAudio> JSONArray buildJsonArrayWithIAudioList(
			ArrayList<T> iAudios) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < iAudios.size(); i++) {
			IAudio audio = iAudios.get(i);
			JSONObject o = buildJsonObjectWithIAudio(audio);
			jsonArray.put(o);
		}
		return jsonArray;
	}

	/**
	 * A null audio gives null instead of an object; buildLocalMusicInitData calls this only with a
	 * non-null item.
	 */
	public static JSONObject buildJsonObjectWithIAudio(IAudio audio)
			throws JSONException {
		JSONObject o = null;
		if (audio != null) {
			o = new JSONObject();
			o.put("_id", audio.get_ID());
			o.put("type", audio.getAudioType());
			o.put("cid", audio.getCustomID());
			o.put("title", audio.getTitle());
			o.put("album",audio.getAlbum_name());
			o.put("artist",audio.getArtist_name());
			o.put("au_url", audio.getAudioUrl());
			o.put("au_path", audio.getAudioLocalPath());
			o.put("img_url", audio.getImageUrl());
			o.put("img_path", audio.getImageLocalPath());
			o.put("dura", audio.getDuration());
			o.put("json", audio.getExtraJsonData());
			o.put("pType", audio.getPlayType());
		}

		return o;
	}
	/**
	 * playerState must not be null; AudioApi checks this before calling.
	 */
	public static JSONObject buildJsonObjectWithIPlayState(
			IPlayerState playerState) throws JSONException {
		JSONObject o=new JSONObject();
		o.put("sta", playerState.getStatus());
		o.put("lpt", playerState.getLoopType());
		return o;
	}
	public static PlayerState getPlayerStateWithJsonObject(
			JSONObject			o) throws JSONException {
		PlayerState p=new PlayerState();
		p.setStatus(o.getInt("sta"));
		p.setLoopType(o.getInt("lpt"));
		return p;
	}

	// fileName is not part of the returned directory
	public static File buildCacheDir(String path, String fileName) {
		File dir = new File(String.valueOf(path));
		return dir;
	}
	/**
	 * The result is the hex digest followed by the suffix, such as "<md5 of url>.mp3" for suffix
	 * ".mp3".
	 */
	public static String getFileNameWithMD5(String url,String suffix)
	{
		return CommonUtil.getStringWithMD5(url)+ suffix;
	}
	
	public static File getCacheImageFile(String url,String cached_path) {
		// No suffix is added to image names, unlike audio files, and the mkdirs result is not
		// checked.
		String fileName = CommonUtil.getStringWithMD5(url);
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = buildCacheDir(PunicaConfig.CACHE_PATH, "");
		} else {
			if(cached_path!=null){
				dir = buildCacheDir(cached_path, "");	
			}else{
				//FIXME 需要自定义
				dir = buildCacheDir("/data/data/com.prirofen.tuzi.tv/files", "");
			}
		}
		
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir.getAbsolutePath(), fileName);
		return file;
	}

	public static File getCacheAudioFile(String url) {
		// The same URL always maps to the same file, and Downloader.download deletes an existing
		// file before writing, so a repeated download replaces the earlier copy.
		String fileName=getFileNameWithMD5(url, ".mp3");
		File dir = buildCacheDir(PunicaConfig.MP3_CACHE_PATH, fileName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File saveFile = new File(dir.getAbsolutePath(), fileName);
		return saveFile;
	}

	/**
	 * 创建键值对格式的json
	 * 
	 * @param keys
	 * @param values
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject buildJson(String[] keys, String[] values)
			throws JSONException {
		JSONObject o = new JSONObject();
		// Null arrays, arrays of different lengths, or empty arrays give null. Otherwise keys and
		// values are paired by index, so {"a"} and {"b"} give {"a":"b"}.
		if (keys != null && values != null && values.length == keys.length
				&& keys.length > 0) {
		} else {
			return null;
		}
		for (int i = 0; i < keys.length; i++) {
			o.put(keys[i], values[i]);
		}
		return o;
	}

	public static String buildExtraJsonforIAudio(String albumId, String artistId)
			throws JSONException {
		// Both arrays always have two entries, so buildJson never returns null here; the result
		// has the shape AudioInfo.setExtra_json parses.
		String[] keys = { "albumID", "artistID" };
		String[] values = { albumId, artistId };
		return buildJson(keys, values).toString();
	}

}
