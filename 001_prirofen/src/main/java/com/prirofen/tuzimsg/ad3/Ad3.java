/*
 * Holds one ad record as plain string fields behind getters and setters, with no checks or
 * conversions. The image views read ad_img_name as a file path to decode, show_time and
 * show_min_time as whole seconds through Integer.parseInt, and ad_id as the id they broadcast once
 * the ad has been on screen long enough. toString only writes the id, position and type to the
 * log.
 */
package com.prirofen.tuzimsg.ad3;

import com.prirofen.tuzimsg.util.Log;

public class Ad3 {
	private String position_id;
	private String ad_id;
	private String md5;
	private String ad_contant_path;
	private String ad_contant_url;
	/**
	 * Seconds as a decimal string; the views multiply the parsed value by 1000 for the timer, so a
	 * null or non-numeric value throws NumberFormatException there.
	 */
	private String show_time;
	/**
	 * Used by the views as a full path passed to BitmapFactory.decodeFile, not as a bare name.
	 */
	private String ad_img_name;
	private String current_ad_show;
	private String type;
	private String endtime;
	private String img_md5;
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getImg_md5() {
		return img_md5;
	}
	public void setImg_md5(String img_md5) {
		this.img_md5 = img_md5;
	}
	/**
	 * Also whole seconds: how long the ad must be shown before the views report its id.
	 */
	private String show_min_time;
	public String getShow_min_time() {
		return show_min_time;
	}
	public void setShow_min_time(String show_min_time) {
		this.show_min_time = show_min_time;
	}
	private String ad_contant;
	public String getAd_contant() {
		return ad_contant;
	}
	public void setAd_contant(String ad_contant) {
		this.ad_contant = ad_contant;
	}
	@Override
	public String toString() {
		// The fields go only to the log; the returned text is still Object's default
		// class-and-hash string.
		Log.i("--adid:"+getAd_id()+"--positionID:"+getPosition_id()+"--type:"+getType());
		return super.toString();
	}
	public String getAd_img_name() {
		return ad_img_name;
	}
	public void setAd_img_name(String ad_img_name) {
		this.ad_img_name = ad_img_name;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getCurrent_ad_show() {
		return current_ad_show;
	}
	public void setCurrent_ad_show(String current_ad_show) {
		this.current_ad_show = current_ad_show;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAd_contant_path() {
		return ad_contant_path;
	}
	public void setAd_contant_path(String ad_contant_path) {
		this.ad_contant_path = ad_contant_path;
	}
	public String getAd_contant_url() {
		return ad_contant_url;
	}
	public void setAd_contant_url(String ad_contant_url) {
		this.ad_contant_url = ad_contant_url;
	}
	public String getPosition_id() {
		return position_id;
	}
	public void setPosition_id(String position_id) {
		this.position_id = position_id;
	}
	public String getAd_id() {
		return ad_id;
	}
	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}
	public String getShow_time() {
		return show_time;
	}
	public void setShow_time(String show_time) {
		this.show_time = show_time;
	}
	
}
