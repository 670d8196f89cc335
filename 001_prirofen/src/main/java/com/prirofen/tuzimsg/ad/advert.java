/*
 * Holds one advert's data: its place and id, the content and click addresses, the display time,
 * and the display and click counts that the view stores and reports.
 */
package com.prirofen.tuzimsg.ad;

public class advert {
	private String plateID;							//广告的位置ID
	private String ADID;							//广告自己的ID
	/**
	 * This is set only after a download returns a path and stays null before that.
	 */
	private String cacheImagePath;                  //广告前景缓存地址
	private String contentUrl;                      //广告下载地址
	private String contentType;                     //广告类型
	/**
	 * Kept as text; the view parses it as the number of seconds before the next image.
	 */
	private String showTime;                        //广告持续时间
	private String clickUrl;                        //广告点击地址
	/**
	 * Both counters start at zero; Be_show and Be_click add one each, and the setters allow stored
	 * values to be restored.
	 */
	private int showNumber=0;
	private int clickNumber=0;
	private String hit_type;						//点击类型
	protected boolean isvisible;                    //当前广告是否可视
	
	/**
	 * TuziMsg_AdView decodes every advert's cache file as a bitmap, whatever its type.
	 */
	public final static String PICTURE="picture";
	public final static String VIDEO="video";
	public final static String FLASH="flash";
	public final static String WEB="web";
	
	/**
	 * 广告已经显示了
	 * 广告点击了
	 */
	public void Be_show(){
		showNumber++;
	}
	public void Be_click(){
		clickNumber++;
	}
	public String getHit_type() {
		return hit_type;
	}
	public void setHit_type(String hit_type) {
		this.hit_type = hit_type;
	}
	public String getShowTime() {
		return showTime;
	}
	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}
	public String getClickUrl() {
		return clickUrl;
	}
	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
	public String getPlateID() {
		return plateID;
	}
	public void setPlateID(String plateID) {
		this.plateID = plateID;
	}
	public String getADID() {
		return ADID;
	}
	public void setADID(String aDID) {
		ADID = aDID;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getContentUrl() {
		return contentUrl;
	}
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
	
	public String getCacheImagePath() {
		return cacheImagePath;
	}
	public void setCacheImagePath(String cacheImagePath) {
		this.cacheImagePath = cacheImagePath;
	}
	public int getShowNumber() {
		return showNumber;
	}
	public void setShowNumber(int showNumber) {
		this.showNumber = showNumber;
	}
	public int getClickNumber() {
		return clickNumber;
	}
	public void setClickNumber(int clickNumber) {
		this.clickNumber = clickNumber;
	}
	public boolean isIsvisible() {
		return isvisible;
	}
	public void setIsvisible(boolean isvisible) {
		this.isvisible = isvisible;
	}
}
