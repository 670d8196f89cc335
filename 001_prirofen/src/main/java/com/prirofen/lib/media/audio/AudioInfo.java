/*
 * Holds one audio item's metadata as mutable fields and serves it through IAudio, whose getters
 * delegate to the field getters. The copy constructor goes through the setters, so the extra-JSON
 * parsing in setExtra_json also runs on copies. equals treats a non-negative numeric _id as the
 * identity and otherwise falls back to the custom string id. The defaults are type 2, playType 1,
 * _id -1 for no numeric id, and duration 0.
 */
package com.prirofen.lib.media.audio;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioInfo implements IAudio{
	public AudioInfo() {
	}

	/**
	 * Copying through setExtra_json means a null extra JSON leaves extra_json, alubm_id and
	 * artist_id null, while a valid one also fills the two ids.
	 */
	public AudioInfo(IAudio audio) {
		setId(audio.get_ID());
		setAlbum_name(audio.getAlbum_name());
		setArtist_name(audio.getArtist_name());
		setAudio_id(audio.getCustomID());
		setDuration(audio.getDuration());
		setExtra_json(audio.getExtraJsonData());
		setImage_local_path(audio.getImageLocalPath());
		setImage_url(audio.getImageUrl());
		setLocal_Path(audio.getAudioLocalPath());
		setTitle(audio.getTitle());
		setType(audio.getAudioType());
		setPlayType(audio.getPlayType());
		setUrl(audio.getAudioUrl());
	}

	/**
	 * AudioApi stores this placeholder when a parsed object has no "album" or "artist".
	 */
	public final static String UNKOWN="unkown";
	
	private int type=2;
	private String title;
	private String artist_name;
	private String album_name;
	private String audio_id;
	private String url;
	private String Local_Path;
	private String image_url;
	private String image_local_path;
	/**
	 * The value -1 means no numeric id. equals accepts only values of 0 or more as an identity,
	 * and the remote-client builder only values above 0.
	 */
	private int _id=-1;
	private int duration=0;
	private String extra_json;
	/**
	 * These two ids are filled only from the extra JSON or their own setters, and they are not
	 * part of IAudio or of the JSON that AudioMoudleUtil builds.
	 */
	private String alubm_id;
	private String artist_id;
	
	private int playType=1;
	public int getId() {
		return _id;
	}
	public void setId(int audioId) {
		this._id = audioId;
	} 
	public String getAudio_id() {
		return audio_id;
	}
	public void setAudio_id(String audio_id) {
		this.audio_id = audio_id;
	}
	public int getType() {
		return type;
	}
	
	
	
	public void setPlayType(int playType) {
		this.playType = playType;
	}
	public void setType(int type) {
		this.type = type;
	}
	@Override
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getImage_local_path() {
		return image_local_path;
	}
	public void setImage_local_path(String image_local_path) {
		this.image_local_path = image_local_path;
	}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getLocal_Path() {
		return Local_Path;
	}
	public void setLocal_Path(String local_Path) {
		Local_Path = local_Path;
	}
	@Override
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	 
	public String getExtra_json() {
		return extra_json;
	}
	
	/**
	 * A null argument is ignored and the old value kept. Otherwise the string is always stored,
	 * even when parsing fails. "albumID" is read first, so if it exists but "artistID" is missing,
	 * alubm_id is updated, artist_id keeps its old value and the exception is only printed. The
	 * expected shape is what AudioMoudleUtil.buildExtraJsonforIAudio produces.
	 */
	public void setExtra_json(String extra_json) {
		if(extra_json!=null){
			try {
				JSONObject o=new JSONObject(extra_json);
				alubm_id=o.getString("albumID");
				artist_id=o.getString("artistID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			this.extra_json = extra_json;
		}
	}
	@Override
	public String getAlbum_name() {
		return album_name;
	}
	public void setAlbum_name(String album_name) {
		this.album_name = album_name;
	}
	
	@Override
	public String getArtist_name() {
		return artist_name;
	}
	public void setArtist_name(String artistName) {
		this.artist_name = artistName;
	}
	
	@Override
	public int get_ID() {
		return this.getId();
	}
	@Override
	public String getCustomID() {
		return this.getAudio_id();
	}
	@Override
	public String getImageUrl() {
		return this.getImage_url();
	}
	@Override
	public String getImageLocalPath() {
		return this.getImage_local_path();
	}
	@Override
	public String getAudioUrl() {
		return this.getUrl();
	}
	
	@Override
	public String getAudioLocalPath() {
		return this.getLocal_Path();
	}
	@Override
	public String getExtraJsonData() {
		return this.getExtra_json();
	}
	/**
	 * Ends with Object.toString(), so the text also shows the class name and identity hash.
	 */
	public String toString() {
		return "Audio"
		+" title is "+this.getTitle()
		+", _id is "+this.get_ID()
		+", audioID is "+this.getAudio_id()
		+", url is "+this.getUrl()
		+", image_url is "+this.getImage_url()
		+","+super.toString();
	}
	@Override
	public int getAudioType() {
		return getType();
	}
	
	/**
	 * Two items are equal when they share the same _id of 0 or more. Otherwise both audio_ids are
	 * compared, and a null audio_id on the other item gives false. For example, two items with _id
	 * -1 and audio_id "a" are equal, as are items with _ids 3 and 4 that share audio_id "a".
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof AudioInfo)
		{
			if(((AudioInfo)o).getId()==this.getId()&&this.getId()>=0)
			{
				return true;
			}else{
				if(((AudioInfo)o).getAudio_id()!=null)
				{
					return ((AudioInfo)o).getAudio_id().equals(this.getAudio_id())?true:false;	
				}else{
					return  false;
				}
			}
		}
		
		return false;
	}
	@Override
	public int getPlayType() {
		return playType;
	}
	
	public String getAlubm_id() {
		return alubm_id;
	}
	public String getArtist_id() {
		return artist_id;
	}
	public void setAlubm_id(String alubm_id) {
		this.alubm_id = alubm_id;
	}
	public void setArtist_id(String artist_id) {
		this.artist_id = artist_id;
	}
	 
}
