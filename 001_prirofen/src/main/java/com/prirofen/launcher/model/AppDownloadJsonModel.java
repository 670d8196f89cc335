/*
 * Holds the server's JSON reply about whether an app should be downloaded or updated, with every
 * value kept as a string. The string constructor parses the reply and sets only the keys it finds.
 * isUpdateOrCanDownload then reports true only when the "f" value is exactly "1".
 */
package com.prirofen.launcher.model;

import com.prirofen.launcher.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回的JSON model
 *
 */


public class AppDownloadJsonModel {
    private String f;//是否要下载
    private String url;//下载url
    private String vname;//版本名
    private String vcode;//版本号
    private String md5;//md5
    private String e_update;
    private String desc;

    public String getF(){
        return this.f;
    }

    public void setF(String f){
        this.f = f;
    }

    public String getUrl(){
        return this.url;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public String getVname(){
        return this.vname;
    }

    public void setVname(String vname){
        this.vname = vname;
    }

    public String getVcode(){
        return this.vcode;
    }

    public void setVcode(String vcode){
        this.vcode = vcode;
    }

    public String getMd5(){
        return this.md5;
    }

    public void setMd5(String md5){
        this.md5 = md5;
    }

    public String getE_update(){
        return this.e_update;
    }

    public void setE_update(String e_update){
        this.e_update = e_update;
    }

    public String getDesc(){
        return this.desc;
    }

    public void setDesc(String desc){
        this.desc = desc;
    }

    public boolean isUpdateOrCanDownload(){
        // Comparing from the literal side gives false rather than throwing when f is null, as
        // happens when the key was absent or parsing failed.
        return "1".equals(f);
    }

    /**
     * Leaves every field null until the setters are called.
     */
    public AppDownloadJsonModel(){}

    public AppDownloadJsonModel(String strJson){
        try {
            // Null or blank input leaves every field null without attempting a parse.
            if(strJson != null && strJson.trim().length() != 0) {
                LogUtils.e("是否要下载的返回数据:" + strJson);
                JSONObject jsonObject = new JSONObject(strJson);
                // Each key is checked with has first, so a missing key leaves its field null
                // instead of throwing.
                if(jsonObject.has("f")) {
                    // getString coerces non-string values, so a reply of {"f":1} still stores "1"
                    // and counts as downloadable.
                    this.f = jsonObject.getString("f");
                }

                if(jsonObject.has("desc")) {
                    this.desc = jsonObject.getString("desc");
                }

                if(jsonObject.has("url")) {
                    this.url = jsonObject.getString("url");
                }

                if(jsonObject.has("vname")) {
                    this.vname = jsonObject.getString("vname");
                }

                if(jsonObject.has("vcode")) {
                    this.vcode = jsonObject.getString("vcode");
                }

                if(jsonObject.has("md5")) {
                    this.md5 = jsonObject.getString("md5");
                }

                if(jsonObject.has("e_update")) {
                    this.e_update = jsonObject.getString("e_update");
                }

            }
        } catch (JSONException e) {
            // Parse errors are only printed, so callers always get an object and must check its
            // fields for null.
            e.printStackTrace();
        }
    }}
