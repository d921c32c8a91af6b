/*
 * Stores the saved records in one SQLite table, save_data, with one column per SaveDbData field.
 * Each public method opens the database through open, does its work and closes it again with
 * try-with-resources; reads all go through query, which maps rows back to SaveDbData newest first.
 */
package com.dorvazo.kl_ocr.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvazo.kl_ocr.model.SaveDbData;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved records, one row of SaveDbData each in a SQLite table.
 */
public class DBUtils {

    private static final String TABLE = "save_data";
    /**
     * The order here is the cursor index order that query reads: 0 is id, 4 is content.
     */
    private static final String[] COLUMNS = {"id", "type", "title", "date", "content"};

    private static SQLiteDatabase open(Context context) {
        // Version 1 of kl_ocr.db; onCreate runs only when the database does not exist yet.
        return new SQLiteOpenHelper(context, "kl_ocr.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT keeps ids growing, so a deleted id is not given again and a higher
                // id is a newer record.
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " type TEXT, title TEXT, date TEXT, content TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * Stores a new record (its id is ignored) and returns the id it was given.
     */
    public static String insert(Context context, SaveDbData data) {
        ContentValues values = new ContentValues();
        values.put("type", data.getType());
        values.put("title", data.getTitle());
        values.put("date", data.getDate());
        values.put("content", data.getContent());
        try (SQLiteDatabase db = open(context)) {
            // insertOrThrow throws on failure instead of returning -1, so the returned text is a
            // real row id.
            return String.valueOf(db.insertOrThrow(TABLE, null, values));
        }
    }

    public static SaveDbData getById(Context context, String id) {
        List<SaveDbData> found = query(context, "id = ?", new String[]{id}, null);
        // null when no row has the id.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * One page of records, newest first; pageNum counts from 1.
     */
    public static List<SaveDbData> list(Context context, int pageNum, int pageSize) {
        // The limit reads offset,count: page 2 of size 10 gives 10,10, the eleventh to twentieth
        // newest records.
        return query(context, null, null, (pageNum - 1) * pageSize + "," + pageSize);
    }

    public static void delete(Context context, String id) {
        try (SQLiteDatabase db = open(context)) {
            db.delete(TABLE, "id = ?", new String[]{id});
        }
    }

    /**
     * Only content and title change; type and date stay.
     */
    public static void update(Context context, String id, String content, String title) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("title", title);
        try (SQLiteDatabase db = open(context)) {
            db.update(TABLE, values, "id = ?", new String[]{id});
        }
    }

    private static List<SaveDbData> query(Context context, String where, String[] args, String limit) {
        List<SaveDbData> list = new ArrayList<>();
        try (SQLiteDatabase db = open(context);
             Cursor cursor = db.query(TABLE, COLUMNS, where, args, null, null, "id DESC", limit)) {
            while (cursor.moveToNext()) {
                list.add(new SaveDbData(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
        }
        return list;
    }
}
