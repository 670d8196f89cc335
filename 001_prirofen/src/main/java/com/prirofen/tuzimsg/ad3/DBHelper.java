/*
 * Keeps a local SQLite cache of ads in two tables: ad3 holds one row per ad with its display
 * fields, content and image paths and checksums, and current_ad3 records, per position_id, which
 * ad was last picked for display. getInstance creates one shared helper and one shared writable
 * database held in static fields, and every other method works through that field, so getInstance
 * must run first and again after ondestroy. insertofPosition and insertofAll reconcile a list
 * fetched from the network with the stored rows, deleting, inserting or updating rows and handing
 * new or changed ads to Download. getCurrentShowAd rotates through a position's stored ads,
 * starting after the one recorded in current_ad3, checks image files on disk for non-text ads, and
 * either records its pick or broadcasts a request when nothing is available.
 */
package com.prirofen.tuzimsg.ad3;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prirofen.tuzimsg.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Meant to be reached through getInstance; the public constructor builds a separate helper, but
 * its methods still read and write the one static database.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Compared with the parsed type column in insertListDataInDB and with the iscorner argument of
     * getCurrentShowAd.
     */
    public static final int ADTYPETEXT = 1;
    public static final int ADTYPEPICTURE = 2;
    public static final int ADTYPEVIDEO = 3;

    public static final String DBNAME = "tuzimsg3.db";
    public static final String TABLENAME = "ad3";
    /**
     * The table has no key or unique constraint, so one row per ad_id is kept only because
     * insertOneDate deletes any row with that id before inserting.
     */
    public static final String CREATETABLE = "CREATE TABLE if not exists ad3 (position_id  varchar(20),ad_id varchar(20),show_time int,show_min_time varchar(20),ad_endtime varchar(20),current_ad_show varcher(20),ad_contant_path varchar(200),ad_contant_url varchar(200),type varchar(20),md5 varchar(50),ad_img_name varchar(50),ad_contant varchar(200),img_md5 varcher(50))";

    /**
     * Used both as a column name and, in deleteLocalAdData, as the text value that column is
     * compared against.
     */
    private static final String CURRENT_AD_TAG = "current_ad_show";

    private static final String CURRENTTABLENAME = "current_ad3";
    /**
     * Holds at most one row per position_id, because insertCurrentAd deletes that position's row
     * before inserting.
     */
    private static final String CREATE_CURRENT_SHOW_TABLE = "CREATE TABLE if not exists current_ad3 (position_id  varchar(20),ad_id varchar(20))";
    public static final String TAG = "DBHelper";

    private static DBHelper dbHelper;

    private Context context;
    /**
     * Static and shared by every helper; it is null before the first getInstance and after
     * ondestroy.
     */
    private static SQLiteDatabase database;

    /**
     * The checks below compare failNum > FAILNUMS, so expiry filtering starts only at the fourth
     * recorded failure.
     */
    public int failNum = 0;
    public int FAILNUMS = 3;

    public int getFailNum() {
        return failNum;
    }

    /**
     * Each call moves the counter toward the point where getCurrentShowAd and
     * filterLocalDataIfExist switch to expiry filtering; setFailNum(0) returns them to plain
     * rotation.
     */
    public void FailNumB() {
        failNum++;
    }

    public void setFailNum(int failNum) {
        this.failNum = failNum;
    }

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * The context given on the first call is the one kept; later calls return the same helper and
     * only reopen the database if ondestroy cleared it.
     */
    public static DBHelper getInstance(Context context) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context, DBNAME, null, 3);
        }

        // Checked apart from dbHelper so that after ondestroy the existing helper reopens the
        // database instead of building a new helper.
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; both tables are created together.
        db.execSQL(CREATE_CURRENT_SHOW_TABLE);
        db.execSQL(CREATETABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Closes the database for every user of the shared helper, not only the caller.
     */
    public void ondestroy() {
        database.close();
        // The next getInstance opens it again.
        database = null;
    }

    /**
     * Replace semantics: deleteOneDate first removes any row with the same ad_id and deletes the
     * files named by the passed ad's own path fields, then a fresh row is inserted.
     */
    public void insertOneDate(Ad3 ad3) {
        Log.v("insertOneDate Ad3:" + ad3.getAd_id());
        deleteOneDate(ad3);
        ContentValues values = new ContentValues();
        values.put("position_id", ad3.getPosition_id());
        values.put("ad_id", ad3.getAd_id());
        values.put("show_time", ad3.getShow_time());
        values.put("show_min_time", ad3.getShow_min_time());
        values.put(CURRENT_AD_TAG, ad3.getCurrent_ad_show());
        values.put("ad_endtime", ad3.getEndtime());
        values.put("ad_contant_path", ad3.getAd_contant_path());
        values.put("ad_contant_url", ad3.getAd_contant_url());
        values.put("ad_contant", ad3.getAd_contant());
        values.put("type", ad3.getType());
        values.put("md5", ad3.getMd5());
        values.put("ad_img_name", ad3.getAd_img_name());
        values.put("img_md5", ad3.getImg_md5());
        Log.i("insertOneData adid：" + ad3.getAd_id() + "--ad_contant:"
                + ad3.getAd_contant());
        // insert reports failure by returning -1 rather than throwing, and that result is not
        // checked.
        database.insert(TABLENAME, null, values);
    }

    /**
     * Records ad3 as the last shown ad for its position; any exception is swallowed and nothing is
     * recorded.
     */
    private void insertCurrentAd(Ad3 ad3) {
        try {//position_id  varchar(20),ad_id varchar(20)
            database.execSQL("delete from " + CURRENTTABLENAME + " where position_id=?",
                    new Object[]{String.valueOf(ad3.getPosition_id())});
            ContentValues values = new ContentValues();
            values.put("position_id", ad3.getPosition_id());
            values.put("ad_id", ad3.getAd_id());
            database.insert(CURRENTTABLENAME, null, values);
        } catch (Exception e) {

        }


    }

    private void delectCurrentAd(String position_id) {
        database.execSQL("delete from " + CURRENTTABLENAME + " where position_id=?",
                new Object[]{String.valueOf(position_id)});
        database.close();
    }

    /**
     * Scans every current_ad3 row and copies the first whose position_id matches. With no match it
     * returns an empty Ad3 whose ad_id is null, not null itself; null comes back only when
     * something throws, for example a null position_id while the table has rows.
     */
    private Ad3 getCurrentShowAdInfo(String position_id) {
        try {
            Ad3 ad3 = new Ad3();
            Cursor cursor = database.query(CURRENTTABLENAME, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String positionid = cursor.getString(cursor.getColumnIndex("position_id"));
                if (position_id.equals(positionid)) {
                    Log.v("查询current_ad3表对应的id为:" + position_id);
                    ad3.setPosition_id(cursor.getString(cursor.getColumnIndex("position_id")));
                    ad3.setAd_id(cursor.getString(cursor.getColumnIndex("ad_id")));
                    break;
                }
            }
            cursor.close();
            return ad3;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Compares netlist only with rows stored for position_id, so rows of other positions are left
     * alone.
     */
    public void insertofPosition(Context context, String position_id, List<Ad3> netlist) {
        Log.i("insertofPosition");

        List<Ad3> dblist = selectDateByPositionId(position_id);

        insertListDataInDB(context, netlist, dblist);

    }

    /**
     * Compares netlist with every stored row, so any stored ad missing from netlist is deleted
     * whatever its position.
     */
    public void insertofAll(Context context, List<Ad3> netlist) {
        Log.i("insertofAll");

        List<Ad3> dblist = selectAllDate();

        insertListDataInDB(context, netlist, dblist);

    }

    /**
     * Three cases. No stored rows: every net ad is inserted and every one is downloaded. Stored
     * rows but a null or empty netList: nothing changes and nothing downloads. Otherwise stored
     * rows absent from netList are deleted with their files, and each net ad is then classified
     * against dbList, the snapshot read before those deletions.
     */
    public void insertListDataInDB(Context context, List<Ad3> netList, List<Ad3> dbList) {
        List<Ad3> willDownloadAdList = new ArrayList<Ad3>();
        if (dbList != null) {
            for (int i = 0; i < dbList.size(); i++) {
                Ad3 ad3 = dbList.get(i);
                Log.e("insertListDataInDB adid:" + ad3.getAd_id());
            }
        }
        // Example: no stored rows and a netList holding ads A and B; both rows are inserted and
        // willDownloadAdList becomes netList itself, so both are downloaded.
        if (dbList == null || dbList.size() == 0) {
            Log.e("1");
            if (netList != null) {
                willDownloadAdList = netList;
            }
            //因数据库为null 直接存入数据库
            Log.e("2");
            if (netList != null) {
                for (int j = 0; j < netList.size(); j++) {
                    insertOneDate(netList.get(j));
                }
            }
        } else {
            //遍历列表
            Log.e("3");
            if (netList != null && netList.size() != 0) {
                //1 数据库条目 是否在网络请求返回条目中
                for (int i = 0; i < dbList.size(); i++) {
                    Ad3 dbad = dbList.get(i);
                    // Starts true and turns false on the first ad_id match; a stored entry with a
                    // null ad_id can never match, so it is deleted.
                    boolean dbadInNet = true;
                    for (int j = 0; j < netList.size(); j++) {
                        Ad3 netad = netList.get(j);
                        if (dbad != null && dbad.getAd_id() != null && netad != null
                                && netad.getAd_id() != null
                                && dbad.getAd_id().equals(netad.getAd_id())) {//网络请求地址在数据库条目中，跳出此次循环

                            dbadInNet = false;
                            break;
                        }
                    }
                    if (dbadInNet) {//如果dbad不在netlist列表中则删除
                        Log.e("DBHelper insertListDataInDB delete");
                        deleteOneDate(dbad);
                    }
                }
                // 网络条目 是否在数据库中
                for (int j = 0; j < netList.size(); j++) {
                    // After the inner loop it holds the outcome of the last entry checked: a match
                    // sets 2 or 1 and stops the scan, while a scan with no match ends at 0. A null
                    // ad_id on either side also sets 0.
                    int dboperatetype = -1;//-1 默认   0 数据库中没有需下载

                    // 1 需要更新  2没有变化
                    Ad3 netad = netList.get(j);

                    // Text ads are written at once, before the comparison below; a null or
                    // non-numeric type makes parseInt throw, which skips only this insert.
                    try {
                        if (Integer.parseInt(netad.getType()) == ADTYPETEXT) {//文字
                            insertOneDate(netad);
                        }
                    } catch (Exception e) {
                        //TYPE 不是数字时忽略
                    }

                    for (int i = 0; i < dbList.size(); i++) {

                        Ad3 dbad = dbList.get(i);
                        if (dbad == null || dbad.getAd_id() == null || netad == null
                                || netad.getAd_id() == null) {
                            dboperatetype = 0;
                            continue;
                        }
                        // Example: stored ad 7 with md5 X and net ad 7 with md5 Y; the value
                        // becomes 1, the old files are deleted, the row is updated and ad 7 is
                        // queued for download. With equal md5 values it stays 2 and nothing is
                        // done.
                        if (dbad.getAd_id().equals(netad.getAd_id())) {
                            Log.i("insertListDataInDB dbad = addb,即将break");
                            dboperatetype = 2;

                            // Both the old content file and the old image are removed before the
                            // row is overwritten, so the download below writes fresh files.
                            // A stored md5 may be null, and counts as changed.
                            if (dbad.getMd5() == null || !(dbad.getMd5().equals(netad.getMd5()))) {
                                Log.i("insertListDataInDB dbad = addb 且 md5变化需要更新,即将break");
                                dboperatetype = 1;
                                deleteLocalFile(dbad.getAd_contant_path());
                                deleteLocalFile(dbad.getAd_img_name());

                            }
                            break;

                        } else {
                            // A non-matching entry sets 0 but does not end the scan, so a later
                            // match still overrides it.
                            dboperatetype = 0;

                        }
                    }

                    if (dboperatetype == 0) {//数据库中没有该条目 需要下载

                        // insertOneDate deletes any row with the same id first, so a text ad
                        // already inserted above ends up as one row.
                        insertOneDate(netad);
                        willDownloadAdList.add(netad);

                    } else if (dboperatetype == 1) {
                        //数据库中该条目与网络条目不一致 需要更新
                        updateOneDate(netad);
                        willDownloadAdList.add(netad);
                    }
                }
            }
        }


        // Downloads start only after every table change, one getAdContant call per queued ad in
        // list order.
        Download d = new Download();
        for (int i = 0; i < willDownloadAdList.size(); i++) {
            d.getAdContant(context, willDownloadAdList.get(i));
        }
    }

    /**
     * Matches rows by ad_id alone; an ad_id not in the table changes nothing and adds no row.
     */
    public void updateOneDate(Ad3 ad3) {
        Log.v("创建数据库    updateOneDate");
        ContentValues values = new ContentValues();
        values.put("position_id", ad3.getPosition_id());
        values.put("ad_id", ad3.getAd_id());
        values.put("show_time", ad3.getShow_time());
        values.put("show_min_time", ad3.getShow_min_time());
        values.put(CURRENT_AD_TAG, ad3.getCurrent_ad_show());
        values.put("ad_contant_path", ad3.getAd_contant_path());
        values.put("ad_contant_url", ad3.getAd_contant_url());
        values.put("ad_contant", ad3.getAd_contant());
        values.put("ad_endtime", ad3.getEndtime());
        values.put("type", ad3.getType());
        values.put("md5", ad3.getMd5());
        values.put("ad_img_name", ad3.getAd_img_name());
        values.put("img_md5", ad3.getImg_md5());
        database.update(TABLENAME, values, "ad_id=?",
                new String[]{String.valueOf(ad3.getAd_id())});
    }

    /**
     * Both local files go with the row: the downloaded content and the image taken from it.
     * String.valueOf turns a null ad_id into the text "null", which is what the delete then
     * matches.
     */
    public void deleteOneDate(Ad3 ad) {
        Log.v("deleteOneDate adid:" + ad.getAd_id());
        if (ad.getAd_contant_path() != null) {
            deleteLocalFile(ad.getAd_contant_path());
        }
        if (ad.getAd_img_name() != null) {
            deleteLocalFile(ad.getAd_img_name());
        }
        database.execSQL("delete from " + TABLENAME + " where ad_id=?",
                new Object[]{String.valueOf(ad.getAd_id())});

    }

    /**
     * Each row goes through deleteOneDate so its files are removed too; emptying current_ad3
     * afterward makes the next rotation for each position start again from its first ad.
     */
    public void deleteAllDate() {//删除所有当前表
        Log.w("deleteAllDate");
        List<Ad3> allads = selectAllDate();
        if (allads != null) {
            for (int i = 0; i < allads.size(); i++) {
                Log.i("deleteAllDate");
                deleteOneDate(allads.get(i));
            }
        }

        database.execSQL("delete from " + CURRENTTABLENAME);
    }

    public void deleteLocalAdData() {//删除标记为 current_ad_show 的广告内容
        Log.v("根据标记删除数据库    deleteLocalAdData");
        // Only the table row is removed here; no local files are deleted.
        database.execSQL("delete from " + TABLENAME + " where " + CURRENT_AD_TAG + " ='" + CURRENT_AD_TAG + "'");
    }

    /**
     * Walks the whole table and compares ad_id in Java; the first matching row wins, and with no
     * match an empty Ad3 is returned rather than null.
     */
    public Ad3 selectOneDate(String ad_id) {
        Log.v("创建数据库    selectOneDate");
        String serachid;
        Ad3 ad3 = new Ad3();
        Cursor cursor = database.query(TABLENAME, null, null, null, null, null,
                null);
        while (cursor.moveToNext()) {
            serachid = cursor.getString(cursor.getColumnIndex("ad_id"));
            if (serachid.equals(ad_id)) {
                Log.v("查询数据库得到的id为:" + serachid);
                ad3.setPosition_id(cursor
                        .getString(cursor.getColumnIndex("position_id")));
                ad3.setAd_id(cursor.getString(cursor.getColumnIndex("ad_id")));
                // show_time is declared int but read as text, which SQLite converts.
                ad3.setShow_time(cursor.getString(cursor
                        .getColumnIndex("show_time")));
                ad3.setShow_min_time(cursor.getString(cursor
                        .getColumnIndex("show_min_time")));
                ad3.setEndtime(cursor.getString(cursor
                        .getColumnIndex("ad_endtime")));
                ad3.setCurrent_ad_show(cursor.getString(cursor
                        .getColumnIndex(CURRENT_AD_TAG)));
                ad3.setAd_contant_path(cursor.getString(cursor
                        .getColumnIndex("ad_contant_path")));
                ad3.setAd_contant_url(cursor.getString(cursor
                        .getColumnIndex("ad_contant_url")));
                ad3.setAd_contant(cursor.getString(cursor
                        .getColumnIndex("ad_contant")));
                ad3.setType(cursor.getString(cursor.getColumnIndex("type")));
                ad3.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
                ad3.setAd_img_name(cursor.getString(cursor
                        .getColumnIndex("ad_img_name")));
                ad3.setImg_md5(cursor.getString(cursor.getColumnIndex("img_md5")));
                break;
            }

        }
        cursor.close();

        return ad3;
    }


    /**
     * No ORDER BY is given, so the list indexes that rotation depends on follow whatever order
     * SQLite returns the rows in.
     */
    private List<Ad3> selectDateByPositionId(String position_id) {
        Log.v("selectDateByPositionId:" + position_id);


        Cursor cursor = database.query(TABLENAME, null, "position_id=?",
                new String[]{String.valueOf(position_id)}, null, null, null);
        List<Ad3> adlists = new ArrayList<Ad3>();

        while (cursor.moveToNext()) {
            Ad3 ad3 = new Ad3();
            ad3.setPosition_id(cursor.getString(cursor.getColumnIndex("position_id")));
            ad3.setAd_id(cursor.getString(cursor.getColumnIndex("ad_id")));
            ad3.setShow_time(cursor.getString(cursor.getColumnIndex("show_time")));
            ad3.setShow_min_time(cursor.getString(cursor.getColumnIndex("show_min_time")));
            ad3.setCurrent_ad_show(cursor.getString(cursor.getColumnIndex("current_ad_show")));
            ad3.setEndtime(cursor.getString(cursor.getColumnIndex("ad_endtime")));
            ad3.setAd_contant_path(cursor.getString(cursor.getColumnIndex("ad_contant_path")));
            ad3.setAd_contant(cursor.getString(cursor.getColumnIndex("ad_contant")));
            ad3.setAd_contant_url(cursor.getString(cursor.getColumnIndex("ad_contant_url")));
            ad3.setType(cursor.getString(cursor.getColumnIndex("type")));
            ad3.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
            ad3.setAd_img_name(cursor.getString(cursor.getColumnIndex("ad_img_name")));
            ad3.setImg_md5(cursor.getString(cursor.getColumnIndex("img_md5")));
            adlists.add(ad3);
        }
        cursor.close();
        return adlists;
    }

    /**
     * Same mapping as selectDateByPositionId without the position filter; an empty table gives an
     * empty list, never null.
     */
    private List<Ad3> selectAllDate() {
        Log.v("查询数据库    selectAllDate");
        Cursor cursor = database.query(TABLENAME, null, null, null, null, null, null);
        List<Ad3> adlists = new ArrayList<Ad3>();

        while (cursor.moveToNext()) {
            Ad3 ad3 = new Ad3();
            ad3.setPosition_id(cursor.getString(cursor.getColumnIndex("position_id")));
            ad3.setAd_id(cursor.getString(cursor.getColumnIndex("ad_id")));
            ad3.setShow_time(cursor.getString(cursor.getColumnIndex("show_time")));
            ad3.setShow_min_time(cursor.getString(cursor.getColumnIndex("show_min_time")));
            ad3.setCurrent_ad_show(cursor.getString(cursor.getColumnIndex("current_ad_show")));
            ad3.setEndtime(cursor.getString(cursor.getColumnIndex("ad_endtime")));
            ad3.setAd_contant_path(cursor.getString(cursor.getColumnIndex("ad_contant_path")));
            ad3.setAd_contant_url(cursor.getString(cursor.getColumnIndex("ad_contant_url")));
            ad3.setAd_contant(cursor.getString(cursor.getColumnIndex("ad_contant")));
            ad3.setType(cursor.getString(cursor.getColumnIndex("type")));
            ad3.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
            ad3.setAd_img_name(cursor.getString(cursor.getColumnIndex("ad_img_name")));
            ad3.setImg_md5(cursor.getString(cursor.getColumnIndex("img_md5")));
            adlists.add(ad3);
        }
        cursor.close();
        return adlists;
    }

    /**
     * 依据 type 和 position 轮询，取得该 position 中需要显示的广告内容
     */
    public Ad3 getCurrentShowAd(Context context, String position_id, int iscorner) {
        Log.i("getCurrentShowAd");
        boolean ischeck = false;
        if (failNum > FAILNUMS) {//失败次数超过3次
            ischeck = true;
        }
        Ad3 toShowPositionAd = null;
        // Both lookups come from the tables, so the rotation state survives between calls only
        // through current_ad3.
        List<Ad3> adlists = selectDateByPositionId(position_id);
        Ad3 currentAD = getCurrentShowAdInfo(position_id);//检查该position对应的是否有当前广告

        if (currentAD != null) {
            int oldposition = -1;
            for (int i = 0; i < adlists.size(); i++) {
                Ad3 ad3 = adlists.get(i);
                if (ad3.getAd_id().equals(currentAD.getAd_id())) {
                    oldposition = i;
                    break;
                }
            }
            // Example: three ads and the recorded one at index 2 gives 3, which wraps to 0. A
            // recorded ad missing from the list leaves -1, which becomes 0, so rotation restarts
            // at the first ad.
            oldposition += 1;
            if (oldposition == -1 || oldposition > adlists.size() - 1) {
                oldposition = 0;
            }
            // iscorner picks the text path only when it equals ADTYPETEXT; any other value goes
            // through the file checks.
            if (iscorner == DBHelper.ADTYPETEXT) {
                if (adlists.size() > 0) {
                    // After more than 3 failures, each text ad is visited once from oldposition,
                    // and the last one whose endtime is below the current millis is kept. endtime
                    // must parse as a long or this throws out of the method.
                    if (ischeck) {
                        for (int i = 0; i < adlists.size(); i++) {
                            Ad3 tmpad = adlists.get(oldposition);
                            if (Long.parseLong(tmpad.getEndtime()) < System.currentTimeMillis()) {//过期直接播放
                                toShowPositionAd = tmpad;
                            }
                            oldposition += 1;
                            if (oldposition >= adlists.size()) {
                                oldposition = 0;
                            }
                        }
                    } else {
                        // Without expiry filtering the next ad in rotation is taken with no check
                        // on its files or end time.
                        toShowPositionAd = adlists.get(oldposition);
                    }
                } else {
                    toShowPositionAd = null;
                }
            } else {
                //非文字类型时检查本地文件是否存在
                toShowPositionAd = filterLocalDataIfExist(context, adlists, oldposition);
            }
        } else {
            // Reached only when the current-ad lookup threw; the first stored ad is then taken
            // with no file or expiry check.
            Log.v("not currentAD");
            if (adlists.size() != 0) {
                toShowPositionAd = adlists.get(0);
            }
        }

        if (toShowPositionAd != null) {
            Log.i("将要显示的广告路径:" + toShowPositionAd.getAd_img_name());
            // Recording the pick is what makes the next call start at the ad after it.
            insertCurrentAd(toShowPositionAd);//insert数据库
        } else {
            Log.w(TAG, "toShowAd is null");
            // The action is the package name joined to Ad3Service.GETADBROADCAST; it is sent
            // whenever no ad could be chosen.
            Intent intent = new Intent(context.getPackageName() + Ad3Service.GETADBROADCAST);
            context.sendBroadcast(intent);
        }
        return toShowPositionAd;
    }

    /**
     * A null path, such as a row stored without one, and a missing file are ignored.
     */
    private void deleteLocalFile(String filepath) {
        if (filepath == null) {
            return;
        }
        File file = new File(filepath);
        if (file.exists()) {
            Log.i("deleteLocalFile 删除文件：" + filepath);
            // The boolean from delete is not checked, so a file that cannot be removed stays
            // without notice.
            file.delete();
        }
    }

    /**
     * Scans at most alldate.size() entries starting at oldposition, wrapping past the end to 0. An
     * entry whose image file is missing or differs from its img_md5 is deleted from the table and
     * skipped. With failNum at 3 or less, the first entry whose image checks out is returned; above
     * 3, the first such entry whose endtime is below the current millis. Null if none qualifies.
     */
    private Ad3 filterLocalDataIfExist(Context context, List<Ad3> alldate, int oldposition) {
        Log.i("filterLocalDataIfExist-1");
        Ad3 toShowAd = null;
        // Moves past each rejected entry; rejected rows are deleted from the table but stay in
        // alldate, so the indexes used by this scan stay valid.
        int toShowPosition = oldposition;
        Log.i("filterLocalDataIfExist-2");
        for (int i = 0; i < alldate.size(); i++) {
            Log.i("filterLocalDataIfExist-3  size:" + alldate.size() + "\ni=" + i);
            Ad3 tmpad3 = alldate.get(toShowPosition);
            String adLocalPath = tmpad3.getAd_img_name();

            File file = new File(adLocalPath);
            if (!file.exists()) { //本地不存在文件则删除该条目
                Log.i("filterLocalDataIfExist");
                deleteOneDate(tmpad3);
                toShowPosition += 1;
                Log.i("filterLocalDataIfExist-4");
            } else {//本地存在文件
                // The hash is computed from the file on disk and compared with the stored img_md5;
                // a null on either side counts as a mismatch and the entry is deleted.
                String imagemd5key = new MyMD5().getMD5ofFile(file);
                if (tmpad3.getImg_md5() == null || imagemd5key == null ||
                        !(tmpad3.getImg_md5().equals(imagemd5key))) {
                    //本地文件md5不一致则删除该条目
                    Log.i("filterLocalDataIfExist -5");
                    deleteOneDate(tmpad3);
                    toShowPosition += 1;
                } else if (failNum > FAILNUMS) {
                    Log.i("filterLocalDataIfExist failNum>3");
                    // endtime must parse as a long, or NumberFormatException leaves the method.
                    if (Long.parseLong(tmpad3.getEndtime()) < System.currentTimeMillis()) {//过期直接播放
                        toShowAd = tmpad3;
                        break;
                    }
                    toShowPosition += 1;//未过期则进入下一轮
                } else {
                    toShowAd = tmpad3;
                    break;
                }
            }
            Log.i("filterLocalDataIfExist -6");
            // Example: three ads starting at 1, all rejected: 1 goes to 2, 2 goes to 3 and wraps
            // to 0, 0 goes to 1, which equals the start, so the loop breaks after three checks.
            if (toShowPosition > alldate.size() - 1) {
                toShowPosition = 0;
            } else if (toShowPosition == oldposition) {
                break;
            }
            Log.i("filterLocalDataIfExist -7");

            Log.i("filterLocalDataIfExist -8");

        }
        return toShowAd;
    }
	
}
