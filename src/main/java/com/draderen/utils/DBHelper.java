/*
 * Keeps a small table of remembered login accounts in a SQLite database obtained from
 * DraderenController.establishDb(). insertOrUpdate is the main write path: it reads every stored
 * username through queryAllUserName, then updates an existing account, inserts a new one, or
 * evicts the account with the oldest login time once five are stored. The lookup methods each read
 * one column from the first row matching a username and return an empty string when none matches.
 * All methods share the db field: each reopens it on entry and most close it through cleanup
 * before returning, which is why nested calls reopen it themselves.
 */
package com.draderen.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.draderen.engine.controller.DraderenController;

public class DBHelper {

    /**
     * Database file name and schema version; of these three constants only the table name is used
     * by the code below.
     */
    public static final String DB_NAME = "draderen.db";
    public static final int DB_VERSION = 1;
    public static final String USER_TABLE_NAME = "draderen_user_table_100";

    /**
     * Current connection, reassigned by every method on entry and set to null by cleanup.
     */
    private SQLiteDatabase db;

    /**
     * Column names of the user table; BaseColumns adds the standard _ID and _COUNT names.
     */
    public static final class DBUser implements BaseColumns {
        public static final String USERNAME    = "username";
        public static final String PASSWORD    = "password";
        /**
         * Written only when a row is inserted; neither update overload changes it.
         */
        public static final String ISSAVED     = "issaved";
        /**
         * Compared with System.currentTimeMillis() in oldLogin, so it is treated as epoch
         * milliseconds and drives both the latest-login lookup and eviction.
         */
        public static final String LOGINTIME   = "login_time";
        public static final String DISPLAYNAME = "displayname";
        public static final String LOGINTOKEN  = "logintoken";
        public static final String USERTYPE    = "usertype";
        public static final String USERID      = "userid";
    }

    /**
     * Projection listing the username, password and saved-flag columns.
     */
    public static final String[] USER_COLS = {
            DBUser.USERNAME,
            DBUser.PASSWORD,
            DBUser.ISSAVED
    };

    // 设置用户名， password
    public long insertOrUpdate(String username, String password, String userid, String displayName, String loginToken ,String usertype, long loginTime, int isSave) {
        // Returns the new row id from an insert, the changed-row count from an update, or -1 when
        // nothing was written, for example when db is null or insert fails. Example: five stored
        // accounts with login times 100 to 500 and a new name: the account at 100 is deleted, the
        // new one inserted, and the table stays at five rows.
        db = DraderenController.getInstance().establishDb();
        // queryAllUserName reassigns db and leaves it open, so the insert below uses the
        // connection it opened.
        String[] usernames = queryAllUserName();
        boolean isexist = false;
        long rowId = -1;
        // Fewer than five stored accounts: a known name is updated and a new one is added. The
        // match is exact and case-sensitive, and username must not be null because equals is
        // called on it.
        if (usernames.length < 5) {
            //不足五位用户
            for(int i = 0; i<usernames.length; i++){
                if(username.equals(usernames[i])){
                    isexist = true;
                    break;
                }
            }
            if (isexist) {
                //更新之前的账号
                rowId = update(username, password, userid, displayName, loginToken, usertype, loginTime);
            } else {
                //添加数据
                if (db != null) {
                    // Runs only with an open connection; otherwise rowId stays -1.
                    ContentValues values = new ContentValues();
                    values.put(DBUser.USERNAME, username);
                    values.put(DBUser.PASSWORD, password);
                    values.put(DBUser.USERID, userid);
                    values.put(DBUser.DISPLAYNAME, displayName);
                    values.put(DBUser.LOGINTOKEN, loginToken);
                    values.put(DBUser.USERTYPE, usertype);
                    values.put(DBUser.LOGINTIME, loginTime);
                    values.put(DBUser.ISSAVED, isSave);
                    rowId = db.insert(USER_TABLE_NAME, null, values);
                }
            }
        } else {
            //已有五位用户
            for(int i = 0; i<usernames.length; i++){
                if(username.equals(usernames[i])){
                    isexist = true;
                    break;
                }
            }
            if(isexist){
                //更新用户名
                rowId = update(username, password, userid, displayName, loginToken, usertype, loginTime);
            }else{
                //删除最久用户
                deleteName(oldLogin());
                //添加最新用户
                ContentValues values = new ContentValues();
                // oldLogin closes db through cleanup and deleteName reopens it, so the insert
                // below has an open connection. If oldLogin finds no row it returns an empty
                // string, and deleteName then removes only rows whose username is empty.
                values.put(DBUser.USERNAME, username);
                values.put(DBUser.PASSWORD, password);
                values.put(DBUser.USERID, userid);
                values.put(DBUser.DISPLAYNAME, displayName);
                values.put(DBUser.LOGINTOKEN, loginToken);
                values.put(DBUser.USERTYPE, usertype);
                values.put(DBUser.LOGINTIME, loginTime);
                values.put(DBUser.ISSAVED, isSave);
                rowId = db.insert(USER_TABLE_NAME, null, values);
            }
        }
        // Closes whichever connection is still open; after the update paths db is already null and
        // nothing happens.
        cleanup();
        return rowId;
    }

    // 删除
    public long deleteType(String usertype) {
        // Removes every row with this user type and returns how many were deleted; unlike most
        // methods it leaves db open.
        Debug.w("deleteType ====》》  删除");
        db = DraderenController.getInstance().establishDb();
        return db.delete(USER_TABLE_NAME, DBUser.USERTYPE + " = ?", new String[]{String.valueOf(usertype)});
    }

    public long deleteName(String username) {
        db = DraderenController.getInstance().establishDb();
        // Deletes by exact username and leaves db open, which the eviction path in insertOrUpdate
        // depends on for its following insert. String.valueOf turns a null name into the text
        // null.
        return db.delete(USER_TABLE_NAME, DBUser.USERNAME + " = ?", new String[]{String.valueOf(username)});
    }

    // 更新用户
    public long update(String username, String password, String userid, String displayName, String loginToken ,String usertype, long loginTime) {
        // Overwrites username, password, login time and profile fields of each row whose userid
        // equals the argument, and returns the number of rows changed, 0 when no row has that
        // userid.
        db = DraderenController.getInstance().establishDb();
        ContentValues values = new ContentValues();
        values.put(DBUser.USERNAME, username);
        values.put(DBUser.PASSWORD, password);
        values.put(DBUser.LOGINTIME, loginTime);
        values.put(DBUser.USERID, userid);
        values.put(DBUser.DISPLAYNAME, displayName);
        values.put(DBUser.LOGINTOKEN, loginToken);
        values.put(DBUser.USERTYPE, usertype);
        long rowId = db.update(USER_TABLE_NAME, values, DBUser.USERID + " = ?", new String[]{String.valueOf(userid)});
        cleanup();
        return rowId;

    }

    /**
     * Like the seven-argument update but keeps the stored username and password, refreshing only
     * login time, display name, token and type for the given userid.
     */
    public long update(String userid, String displayName, String loginToken ,String usertype, long loginTime) {
        db = DraderenController.getInstance().establishDb();
        ContentValues values = new ContentValues();
        values.put(DBUser.LOGINTIME, loginTime);
        values.put(DBUser.USERID, userid);
        values.put(DBUser.DISPLAYNAME, displayName);
        values.put(DBUser.LOGINTOKEN, loginToken);
        values.put(DBUser.USERTYPE, usertype);
        long rowId = db.update(USER_TABLE_NAME, values, DBUser.USERID + " = ?", new String[]{String.valueOf(userid)});
        cleanup();
        return rowId;
    }

    // 按用户登录时间先后 查询用户名----即查询出最近一次登录用户
    public String queryLastestLoginAccount() {
        // Two passes: a scan for the largest login time, then a query for a row with exactly that
        // time. With an empty table lasttime stays 0, so the result is an empty string unless a
        // row holds time 0; on a tie the first row of the second query wins. Example: times 100,
        // 300, 200 give 300 and that row's username.
        db = DraderenController.getInstance().establishDb();
        Cursor cursor = db.query(USER_TABLE_NAME,null,null,null,null,null,null);
        int size = cursor.getCount();
        long lasttime = 0; //最近的登录时间
        if(size>0){
            cursor.moveToFirst();
            for(int i=0;i<size;i++){
                long logintime = cursor.getLong(cursor.getColumnIndex(DBUser.LOGINTIME));
                if(logintime>lasttime){
                    lasttime = logintime;
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        // lasttime is a long, so only a number is written into the SQL text.
        String sql = "select * from " + USER_TABLE_NAME + " where " + DBUser.LOGINTIME + " = '" + lasttime + "'";
        Cursor cur = db.rawQuery(sql, null);
        String ret = "";
        if(cur.getCount() > 0) {
            cur.moveToFirst();
            ret = cur.getString(cur.getColumnIndex(DBUser.USERNAME));
        }
        cur.close();
        cleanup();
        return ret;
    }

    //查询登陆最久用户名
    public String oldLogin(){
        // Mirror of queryLastestLoginAccount for the smallest login time, but the scan starts from
        // the current time instead of 0, so rows stamped at or after now are never picked; if none
        // is earlier the result is usually an empty string. insertOrUpdate uses it to choose which
        // account to evict.
        db = DraderenController.getInstance().establishDb();
        Cursor cursor = db.query(USER_TABLE_NAME,null,null,null,null,null,null);
        int size = cursor.getCount();
        long lasttime = System.currentTimeMillis(); //最早的登录时间
        if(size>0){
            cursor.moveToFirst();
            for(int i=0;i<size;i++) {
                long logintime = cursor.getLong(cursor.getColumnIndex(DBUser.LOGINTIME));
                if (logintime < lasttime) {
                    lasttime = logintime;
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        String sql = "select * from " + USER_TABLE_NAME + " where " + DBUser.LOGINTIME + " = '" + lasttime + "'";
        Cursor cur = db.rawQuery(sql, null);
        String ret = "";
        if(cur.getCount() > 0) {
            cur.moveToFirst();
            ret = cur.getString(cur.getColumnIndex(DBUser.USERNAME));
        }
        cur.close();
        cleanup();
        return ret;
    }


    // 按用户帐号查询密码
    public String queryPasswordByName(String name) {
        // Returns the password of the first row with this exact username, or an empty string when
        // none matches; the name is bound as a query parameter.
        db = DraderenController.getInstance().establishDb();
        String sql = "select * from " + USER_TABLE_NAME + " where " + DBUser.USERNAME + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(name)});
        String ret = "";
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            ret = cursor.getString(cursor.getColumnIndex(DBUser.PASSWORD));
        }
        cursor.close();
        cleanup();
        return ret;
    }

    //查询用户类型
    public String queryUserTypeByName(String name) {
        // Same lookup pattern as queryPasswordByName, returning the user type column.
        db = DraderenController.getInstance().establishDb();
        String sql = "select * from " + USER_TABLE_NAME + " where " + DBUser.USERNAME + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(name)});
        String ret = "";
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            ret = cursor.getString(cursor.getColumnIndex(DBUser.USERTYPE));
        }
        cursor.close();
        cleanup();
        return ret;
    }

    //查询用户登陆Token
    public String queryLoginTokenByName(String name){
        // Same lookup pattern, returning the login token column.
        db = DraderenController.getInstance().establishDb();
            String sql = "select * from " + USER_TABLE_NAME + " where " + DBUser.USERNAME + " = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(name)});
            String ret = "";
            if(cursor.getCount() > 0 ){
                cursor.moveToFirst();
                ret = cursor.getString(cursor.getColumnIndex(DBUser.LOGINTOKEN));
            }
            cursor.close();
            cleanup();
        return ret;
    }

    // 查询用户登录id
    public String queryLoginUseridByName(String name){
        // Same lookup pattern, returning the userid column.
        db = DraderenController.getInstance().establishDb();
            String sql = "select * from " + USER_TABLE_NAME + " where " + DBUser.USERNAME + " = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(name)});
            String ret = "";
            if(cursor.getCount() > 0 ){
                cursor.moveToFirst();
                ret = cursor.getString(cursor.getColumnIndex(DBUser.USERID));
            }
            cursor.close();
            cleanup();
        return ret;
    }

    //获取DisplayName
    public String queryDisplayNameByName(String name){
        // Same lookup pattern, returning the display name column.
        db = DraderenController.getInstance().establishDb();
            String sql = "select * from " + USER_TABLE_NAME + " where " + DBUser.USERNAME + " = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(name)});
            String ret = "";
            if(cursor.getCount() > 0 ){
                cursor.moveToFirst();
                ret = cursor.getString(cursor.getColumnIndex(DBUser.DISPLAYNAME));
            }
            cursor.close();
            cleanup();
        return ret;
    }

    // 查询全部用户
    public String[] queryAllUserName() {
        // Returns usernames in the order the table query yields them, or an empty array when the
        // table is empty or establishDb gives null. Leaves db open, and insertOrUpdate's insert
        // relies on that connection.
        db =  DraderenController.getInstance().establishDb();
        if(db != null){
            Cursor cursor = db.query(USER_TABLE_NAME,null,null,null,null,null,null);
            int size = cursor.getCount();
            String[] strs = new String[size];
            if(size>0){
                cursor.moveToFirst();
                for(int i=0;i<size;i++){
                    strs[i] = cursor.getString(cursor.getColumnIndex(DBUser.USERNAME));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return strs;
        }
        return new String[]{};
    }

    /**
     * Nulling the field prevents a second close; every other method reopens through establishDb,
     * so calls keep working after cleanup.
     */
    public void cleanup() {
        if (db != null) {
            db.close();
            db = null;
        }
    }
}
