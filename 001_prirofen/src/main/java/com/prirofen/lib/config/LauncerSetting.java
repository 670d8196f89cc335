/*
 * Holds the provider authority and, for its two tables, the column names and the content URI that
 * clients use. Both table interfaces extend BaseColumns, so they also inherit its _ID and _COUNT
 * names.
 */
package com.prirofen.lib.config;

import android.net.Uri;
import android.provider.BaseColumns;

public class LauncerSetting {
    public static final String AUTHORITY = "com.punica.launcherprovider";

    public interface SystemInfo extends BaseColumns {   
        //Column names of the table.    
        String CONSUMER_KEY = "consumer_key";
        String CONSUMER_SECRET = "consumer_secret";
        String ACCESS_TOKEN = "access_token";
        String TOKEN_SECRET = "token_secret";

        //The paramenters below is used for provider  
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "systeminfo");

    }
    
    public interface UserInfo extends BaseColumns {   
        String USEREMAIL = "userEmail";
        String USERNAME = "userName";
        String ISBIND = "isbind";
        String UID = "userId";
        String USERACCOUNT = "userAccount";
        String UUID = "userUid";
        String PASSWORD = "passWord";
        //The paramenters below is used for provider  
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "userinfo");

    }
    
    

}
