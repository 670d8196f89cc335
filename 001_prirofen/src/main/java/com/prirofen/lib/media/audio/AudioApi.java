/*
 * Converts audio records between JSON text and AudioInfo objects, and packages player data for a
 * broadcast and for a remote client. The keys read by getAudioInfoWithJsonObject ("title",
 * "au_url", "_id", "cid", "dura" and the rest) are the ones
 * AudioMoudleUtil.buildJsonObjectWithIAudio writes, so a list placed in buildLocalMusicInitData
 * can be parsed back here. The remote-client methods use a smaller key set ("id", "mname", "url",
 * "duration"). Every method is static and shares no state.
 */
package com.prirofen.lib.media.audio;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioApi{

	/**
	 * Each array element must be a JSON object, or getJSONObject throws and the whole list fails;
	 * "[]" yields an empty list.
	 */
	public static ArrayList<AudioInfo> getAudioListWithJsonArrayData(
			String jsonStr) throws JSONException {
		ArrayList<AudioInfo> result=new ArrayList<AudioInfo>();
		JSONArray jsonArray = new JSONArray(jsonStr);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject o = jsonArray.getJSONObject(i);
			result.add(getAudioInfoWithJsonObject(o));
		}
		return result;
	}
	public static AudioInfo getAudioInfoWithJsonStr(
			String jsonStr) throws JSONException {
		JSONObject o=new JSONObject(jsonStr);
		return getAudioInfoWithJsonObject(o);
	}

	/**
	 * Only "title" is required, and a missing one throws. The other keys are read only when isNull
	 * is false, which covers both an absent key and a JSON null. Skipped fields keep AudioInfo's
	 * defaults (_id -1, duration 0, type 2, playType 1), except album and artist, which fall back
	 * to UNKOWN.
	 */
	public static AudioInfo getAudioInfoWithJsonObject(
			 JSONObject o) throws JSONException {
		AudioInfo info=new AudioInfo();
		info.setTitle(o.getString("title"));		
		if (!o.isNull("au_url")) {
			info.setUrl(o.getString("au_url"));
		}
		if (!o.isNull("_id")) {
			info.setId(o.getInt("_id"));
		}
		
		if (!o.isNull("album")) {
			info.setAlbum_name(o.getString("album"));
		}else{
			info.setAlbum_name(AudioInfo.UNKOWN);
		}
		if (!o.isNull("artist")) {
			info.setArtist_name(o.getString("artist"));
		}else{
			info.setArtist_name(AudioInfo.UNKOWN);
		}
		if (!o.isNull("au_path")) {
			info.setLocal_Path(o.getString("au_path"));
		}
		if (!o.isNull("cid")) {
			info.setAudio_id(o.getString("cid"));
		}
		if (!o.isNull("dura")) {
			info.setDuration(o.getInt("dura"));
		}
		if (!o.isNull("json")) {
			info.setExtra_json(o.getString("json"));
		}
		if (!o.isNull("img_path")) {
			info.setImage_local_path(o.getString("img_path"));
		}
		if (!o.isNull("img_url")) {
			info.setImage_url(o.getString("img_url"));
		}
		if (!o.isNull("type")) {
			info.setType(o.getInt("type"));
		}
		if (!o.isNull("pType")) {
			info.setPlayType(o.getInt("pType"));
		}
		
		
		return info;
	}
	/**
	 * Both "sta" and "lpt" are required; this reads the same shape that
	 * AudioMoudleUtil.buildJsonObjectWithIPlayState writes.
	 */
	public static PlayerState getPlayerStateWithJsonObject(
			JSONObject			o) throws JSONException {
		PlayerState p=new PlayerState();
		p.setStatus(o.getInt("sta"));
		p.setLoopType(o.getInt("lpt"));
		return p;
	}
	public static int getCachedMusicCount() {
		return 0;
	}
	public static int getCachedBookCount() {
		return 0;
	}

	/**
	 * "now_au" and "pstate" are added only when their argument is non-null, while the three counts
	 * are always written. "list" holds the array as a string rather than a nested array, so a
	 * receiver must parse it a second time. audios must not be null, because the list builder
	 * calls size() on it.
	 */
	public static String buildLocalMusicInitData(ArrayList<? extends IAudio> audios,
			int localCount,int musicCount,int bookCount,IAudio nowPlayInfo,IPlayerState playerState) throws JSONException {
		JSONObject data=new JSONObject();
		if(nowPlayInfo!=null)
		{
			data.put("now_au", AudioMoudleUtil.buildJsonObjectWithIAudio(nowPlayInfo));
			
		}
		if(playerState!=null)
		{
			data.put("pstate", AudioMoudleUtil.buildJsonObjectWithIPlayState(playerState));
			
		}
		data.put("lcount", localCount);
		data.put("bcount", bookCount);
		data.put("pcount", musicCount);
		String jsonArrayData=AudioMoudleUtil.buildJsonDataWithIAudioList(audios);
		data.put("list", jsonArrayData);
		return data.toString();
	}
	
	/**
	 * Receivers must match ILocalMusic.ACTION_CONTENT_DATA and read the "dtype" and "data" extras.
	 */
	public static void sendBrocastWithLocalMusicData(Context context,String data,int type)
	{
		Intent intent=new Intent(ILocalMusic.ACTION_CONTENT_DATA);
		intent.putExtra("dtype", type);
		intent.putExtra("data", data);
		context.sendBroadcast(intent);
	}
	
	public static String buildJsonData4RemoteClient(ArrayList<AudioInfo> localMusics) throws JSONException {
		// A null or empty list gives "" rather than "[]", so callers must test for the empty
		// string before parsing.
		if(localMusics!=null&&localMusics.size()>0){
			JSONArray jsonArray=new JSONArray();
			for (int i = 0; i < localMusics.size(); i++) {
				AudioInfo info=localMusics.get(i);
				JSONObject o=bulidJsonObect4RemoteCLient(info); 
				jsonArray.put(o);
			}
			return jsonArray.toString();
		}else{
			return "";
		}
		
	}
	
	/**
	 * The "id" key carries either type: a positive _id is written as a number, otherwise the
	 * custom string id is used. For example, _id 5 gives "id":5, while _id -1 with audio_id "abc"
	 * gives "id":"abc".
	 */
	public static JSONObject bulidJsonObect4RemoteCLient(
			AudioInfo info) throws JSONException {
		JSONObject o=new JSONObject();
		if(info.getId()>0){
			o.put("id", info.getId());
		}else{
			o.put("id", info.getAudio_id());
		}
		o.put("mname", info.getTitle());
		o.put("artist", info.getArtist_name());
		o.put("url", info.getLocal_Path());
		o.put("duration", info.getDuration());
		return o;
	}
	/**
	 * Builds a one-element array holding the given item plus its "position"; nowPlay must be
	 * non-null.
	 */
	public static String buildJsonData4RemoteClient(AudioInfo nowPlay,
			int postion) throws JSONException {
		JSONArray ja=new JSONArray();
		JSONObject o=bulidJsonObect4RemoteCLient(nowPlay);
		o.put("position", postion);
		ja.put(o);
		return ja.toString();
	}
	
	
	/**
	 * "type" is required on every element. Type 0 reads "id" as an int into _id, and any other
	 * type reads "id" as a string plus a required "url". For example, {"type":0,"id":7} gives _id
	 * 7, and {"type":1,"id":"x","url":"u"} gives audio_id "x" and url "u".
	 */
	public static ArrayList<AudioInfo> getAudioInfosFromRemoteClicentData(
			String data) throws JSONException {
		ArrayList<AudioInfo> audioInfos=new ArrayList<AudioInfo>();
		JSONArray jsonArray=new JSONArray(data);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject  o=jsonArray.getJSONObject(i);
			AudioInfo info=new AudioInfo();
			int type=o.getInt("type");
			if(type==0){
				info.setId(o.getInt("id"));
			}else{
				info.setAudio_id(o.getString("id"));
				info.setUrl(o.getString("url"));
				Log.v("RemoteClientCommandHandler", "id is "+info.getAudio_id()+" url is "+info.getUrl());
				
			}
			audioInfos.add(info);
		}
		return audioInfos;
	}
	
}
