/*
 * Keeps a city list and a location search history in one local SQLite database, reached through a
 * single shared helper from getInstance. The city table is filled by insertCity and emptied by
 * clearCity. It is read for distinct provinces, name searches and per-province city lists, and
 * hasCity reports whether it holds any rows. The history table keeps one row per location name
 * because insertLocationHistory replaces an earlier row with the same name. Values are bound as
 * strings, and latitude and longitude are parsed back with Double.valueOf.
 */
package com.selvelix.jingyingquanzi.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selvelix.jingyingquanzi.model.LocationBean;

import java.util.ArrayList;
import java.util.Collections;

public class DataBaseHelper extends SQLiteOpenHelper {
    private final static String dbName = "JingYing_QuanZi";
    /**
     * onCreate runs only when the database file does not exist yet, and onUpgrade is empty, so a
     * changed table definition reaches existing installs only if this number and onUpgrade change
     * together.
     */
    private static final int dbVersion = 1;
    private static DataBaseHelper instance = null;
    private final String locationHistoryTitle = "LocationHistory";
    /**
     * Columns have no declared types; inserts pass null for _id and the rest in column order:
     * history name, lat, lng, city, province.
     */
    private final String createLocationHistory = "create table if not exists " + locationHistoryTitle + "(" +
            "_id primary key," +
            "history," +
            "lat," +
            "lng," +
            "city," +
            "province)";

    private final String allCityTitle = "AllCity";
    private final String createAllCityHistory = "create table if not exists " + allCityTitle + "(" +
            "_id primary key," +
            "province," +
            "cityname," +
            "lat," +
            "lng)";

    private DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    private DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * Used for writes as well as reads by every method below.
     */
    private SQLiteDatabase getDB() {
        return this.getReadableDatabase();
    }

    /**
     * The first caller's Context builds the helper, and later calls return it whatever Context
     * they pass; synchronized keeps two threads from creating two helpers.
     */
    public static synchronized DataBaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DataBaseHelper(context, dbName, null, dbVersion);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createLocationHistory);
        db.execSQL(createAllCityHistory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * 插入所有城市信息
     * @param locationBeans
     */
    public void insertCity(ArrayList<LocationBean> locationBeans) {
        // One execSQL per bean with no enclosing transaction, so a failure midway leaves the
        // earlier rows inserted. Coordinates are stored as text, e.g. 39.9 becomes "39.9".
        for (int i = 0; i < locationBeans.size(); i++) {
            getDB().execSQL("insert into " + allCityTitle + " values(null,?,?,?,?)",new String[]{
                    locationBeans.get(i).getProvince(),
                    locationBeans.get(i).getCity(),
                    String.valueOf(locationBeans.get(i).getLat()),
                    String.valueOf(locationBeans.get(i).getLng())
            });
        }
    }

    public void clearCity() {
        getDB().execSQL("delete from "+allCityTitle);
    }

    public ArrayList<String> getAllProvince() {
        ArrayList<String> provinces = new ArrayList<>();
        // distinct=true over the single province column, so each province appears once however
        // many cities it has.
        Cursor cursor = getDB().query(true, allCityTitle, new String[]{"province"}, null, null, null, null, "_id", null);
        while (cursor.moveToNext()) {
            provinces.add(cursor.getString(cursor.getColumnIndex("province")));
        }
        cursor.close();
        return provinces;
    }

    public boolean hasCity() {
        // Loads every row just to count them; an empty table returns false.
        Cursor cursor = getDB().rawQuery("select * from "+allCityTitle,null);
        boolean hasCity = cursor.getCount() > 0;
        cursor.close();
        return hasCity;
    }

    public ArrayList<LocationBean> searchCity(String key) {
        ArrayList<LocationBean> locationBeans = new ArrayList<>();
        // Substring match on the city name: key "州" matches any name containing it, an empty key
        // matches every non-null name, and % or _ in key act as wildcards. Only province and city
        // are filled in the returned beans.
        Cursor cursor = getDB().rawQuery("select * from "+allCityTitle+" where cityname like ?",new String[]{"%"+key+"%"});
        while (cursor.moveToNext()) {
            LocationBean locationBean = new LocationBean();
            locationBean.setProvince(cursor.getString(cursor.getColumnIndex("province")));
            locationBean.setCity(cursor.getString(cursor.getColumnIndex("cityname")));
            locationBeans.add(locationBean);
        }
        cursor.close();
        return locationBeans;
    }

    public ArrayList<String> getAllCitiesByProvince(String key) {
        ArrayList<String> cities = new ArrayList<>();
        // Matches rows whose province starts with the first two characters of key (so "黑龙江" and
        // "广东省" find their rows). A key shorter than two characters throws StringIndexOutOfBoundsException.
        Cursor cursor = getDB().rawQuery("select * from "+allCityTitle+" where province like ?",new String[]{key.substring(0,2)+"%"});
        while (cursor.moveToNext()) {
            cities.add(cursor.getString(cursor.getColumnIndex("cityname")));
        }
        cursor.close();
        return cities;
    }

    public void insertLocationHistory(LocationBean locationBean) {
        // Deleting a row with the same name before inserting keeps names unique and turns a
        // repeated name into a freshly inserted row.
        Cursor cursor = getDB().rawQuery("select * from " + locationHistoryTitle + " where history=?", new String[]{locationBean.getName()});
        if (cursor.getCount() > 0) {
            getDB().execSQL("delete from " + locationHistoryTitle + " where history=?", new String[]{locationBean.getName()});
        }
        getDB().execSQL("insert into " + locationHistoryTitle + " values(null,?,?,?,?,?)", new String[]{
                locationBean.getName(), locationBean.getLat() + "", locationBean.getLng() + "",locationBean.getCity(),locationBean.getProvince()
        });
        cursor.close();
    }

    public void deleteLocationHistory(LocationBean locationBean) {
        // Deletes only rows whose history equals the bean's name; the count check skips the delete
        // when there are none.
        Cursor cursor = getDB().rawQuery("select * from " + locationHistoryTitle + " where history=?", new String[]{locationBean.getName()});
        if (cursor.getCount() != 0) {
            getDB().execSQL("delete from " + locationHistoryTitle + " where history=?", new String[]{locationBean.getName()});
        }
        cursor.close();
    }

    public ArrayList<LocationBean> getAllLocationHistories() {
        ArrayList<LocationBean> locationHistories = new ArrayList<>();
        Cursor cursor = getDB().rawQuery("select * from " + locationHistoryTitle, null);
        while (cursor.moveToNext()) {
            LocationBean locationBean = new LocationBean();
            locationBean.setName(cursor.getString(cursor.getColumnIndex("history")));
            // lat and lng were stored as text such as "31.2"; Double.valueOf parses them back and
            // throws if a stored value is not a number.
            locationBean.setLat(Double.valueOf(cursor.getString(cursor.getColumnIndex("lat"))));
            locationBean.setLng(Double.valueOf(cursor.getString(cursor.getColumnIndex("lng"))));
            // city and province are stored but not copied into these beans.
            locationHistories.add(locationBean);
        }
        cursor.close();
        // Reverses the order in which the select returned the rows.
        Collections.reverse(locationHistories);
        return locationHistories;
    }

}
