/*
 * Stores captured chat messages per sender and app tag in SQLite, with side tables for display
 * pictures, reply entries and the times senders were last notified. The private DatabaseHelper
 * creates or upgrades the schema. Most public methods first reassign the shared sqLiteDatabase
 * field through the helper, run one statement and swallow any error, so reads that return a Cursor
 * can return null, and callers must close whatever cursor they get. Messages are soft-deleted by
 * changing their status before permanentlyDeleteMessagesBySender removes them.
 * getPriorityUsersCursor feeds getPriorityUsersList, which ranks senders who write often.
 */
package com.galderex.hide.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.dto.UserTextInfo;
import com.galderex.hide.utils.Utilities;

import java.util.ArrayList;

/**
 * Each instance owns its own helper, but the helper always opens the same database file, so
 * separate adapters see the same rows.
 */
public class DatabaseAdapter {

    //Database Information
    public static final String DATABASE_NAME = "com.spychat.android";

    //database version
    public static final int DATABASE_VERSION = 4;

    //Fields for Messages Table
    public static final String TABLE_NAME = "messages";
    /**
     * Also the primary key of the reply and notified-user tables. getAllMessages treats the
     * largest _id as the most recently inserted row.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_SENDER = "sender";
    /**
     * KEY_COLUMN_SENDER and KEY_SENDER are both "sender". The messages tables use one and the
     * display-picture table uses the other, so renaming only one splits the column name.
     */
    public static final String KEY_COLUMN_SENDER = "sender";
    public static final String KEY_COLUMN_MESSAGE = "message";
    public static final String KEY_COLUMN_TAG = "tag";
    /**
     * Stored as TEXT, so every ORDER BY on it compares strings. For example, "999" sorts after
     * "1000", and the order is numeric only while all stamps have the same number of digits.
     */
    public static final String KEY_COLUMN_TIMESTAMP = "timestamp";
    public static final String KEY_COLUMN_STATUS = "status";
    public static final String KEY_COLUMN_TYPE = "type";
    /**
     * Holds MESSAGE_BY_OTHER or MESSAGE_BY_SELF. Rows created before the upgrade get the default
     * of 0.
     */
    public static final String KEY_COLUMN_MESSAGE_BY = "messageBy";

    //fields for diplay-pictures
    public static final String TABLE_DP = "displayPicTable";
    public static final String KEY_ID_DP = "id";
    public static final String KEY_IMAGE_BYTES = "image_in_bytes";
    /**
     * Same column name as KEY_COLUMN_TAG. The display-picture table and its index use this
     * constant, and the messages tables use the other one.
     */
    public static final String KEY_TAG = "tag";

    //CREATE REPLY TABLE
    private static final String TABLE_REPLY = "reply";
    private static final String KEY_CONVERSATION_NAME = "conversation_name";
    private static final String KEY_CONVERSATION_IMAGE = "conversation_image";
    private static final String KEY_APP_TYPE = "app_type";
    private static final String KEY_WEARABLE_OBJ = "wearable_obj";
    private static final String KEY_AUTO_REPLY = "auto_reply";
    private static final String KEY_REPLY_TEXT = "reply_text";

    /**
     * Values of the status column. Messages are hidden by setting SET_DELETED instead of being
     * removed, and every read except getPriorityUsersCursor keeps only SET_SHOWN rows.
     */
    public static final int SET_SHOWN = 0;
    public static final int SET_DELETED = 1;

    public static final int MESSAGE_BY_OTHER = 0;
    public static final int MESSAGE_BY_SELF = 1;

    /**
     * Stored in the messages type column by insertMessage. No query in this class filters on it.
     */
    public static final String TYPE_INDIVIDUAL = "individual";
    public static final String TYPE_GROUP = "group";
    public static final String TYPE_SPYCHAT = "spychat";

    //Creating table query
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " " +
                    " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_COLUMN_SENDER + " TEXT NOT NULL, "
                    + KEY_COLUMN_MESSAGE + " TEXT NOT NULL, "
                    + KEY_COLUMN_TAG + " TEXT NOT NULL, "
                    + KEY_COLUMN_TIMESTAMP + " TEXT NOT NULL, "
                    + KEY_COLUMN_STATUS + " INTEGER NOT NULL, "
                    + KEY_COLUMN_TYPE + " TEXT, "
                    + KEY_COLUMN_MESSAGE_BY + " INTEGER DEFAULT 0);";

    //creating table for display-picture
    private static final String CREATE_TABLE_INDEX = "CREATE INDEX IF NOT EXISTS tag_name on " + TABLE_DP + "("
            + KEY_SENDER + "," + KEY_TAG + ");";

    /**
     * saveImgBytes keeps one row per tag and sender by deleting before it inserts. The tag_name
     * index on sender and tag serves the lookup in fetchImgBytes.
     */
    public static final String CREATE_TABLE_DP = "CREATE TABLE IF NOT EXISTS " + TABLE_DP + " ("
            + KEY_ID_DP + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_TAG + " TEXT NOT NULL,"
            + KEY_SENDER + " TEXT NOT NULL,"
            + KEY_IMAGE_BYTES + " BLOB NOT NULL" + ");";

    /**
     * wearable_obj is NOT NULL, so a null wearableObject makes the insert fail and
     * insertDataInReplyTable return false. conversation_image may be null.
     */
    public static final String CREATE_TABLE_REPLY =
            "CREATE TABLE IF NOT EXISTS " + TABLE_REPLY +
                    " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_CONVERSATION_NAME + " TEXT NOT NULL, "
                    + KEY_CONVERSATION_IMAGE + " BLOB, "
                    + KEY_APP_TYPE + " TEXT NOT NULL, "
                    + KEY_WEARABLE_OBJ + " BLOB NOT NULL, "
                    + KEY_AUTO_REPLY + " INTEGER DEFAULT 0, "
                    + KEY_REPLY_TEXT + " TEXT);";


    //Creating table for notified user
    public static final String TABLE_NOTIFIED_USER = "notified_users";
    /**
     * One row per sender holding the last time they were notified. updateOrInsetInNotifiedUser
     * writes it, and getPriorityUsersCursor uses it to skip recently notified senders.
     */
    public static final String CREATE_TABLE_NOTIFIED_USERS =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFIED_USER +
                    " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_COLUMN_SENDER + " TEXT NOT NULL, "
                    + KEY_COLUMN_TIMESTAMP + " TEXT NOT NULL);";

    /**
     * Shared by all methods and reassigned on each open. close() acts on whichever instance was
     * opened last.
     */
    public SQLiteDatabase sqLiteDatabase;

    public DatabaseHelper databaseHelper;

    /**
     * Nothing is opened here. Each method opens the database lazily through the helper.
     */
    public DatabaseAdapter(Context context) {
        if (null == databaseHelper)
            databaseHelper = new DatabaseHelper(context);
    }

    //opens, creates and upgrades the database
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * A fresh install runs only this path. CREATE_TABLE already contains messageBy, so the
         * ALTER in onUpgrade is never needed for these files.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE);
            db.execSQL(CREATE_TABLE_NOTIFIED_USERS);
            db.execSQL(CREATE_TABLE_DP);
            db.execSQL(CREATE_TABLE_INDEX);
            db.execSQL(CREATE_TABLE_REPLY);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
            // The ALTER fails when messageBy already exists; the catch absorbs that so the
            // notified-user, display-picture and reply tables are still created, and their IF NOT
            // EXISTS makes a repeat harmless.
            if (newVer > oldVer) {
                try {
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_COLUMN_MESSAGE_BY + " INTEGER DEFAULT 0;");
                } catch (Exception e) {
                    e.getStackTrace();
                }

                db.execSQL(CREATE_TABLE_NOTIFIED_USERS);
                db.execSQL(CREATE_TABLE_DP);
                db.execSQL(CREATE_TABLE_INDEX);
                db.execSQL(CREATE_TABLE_REPLY);

            }
        }
    }

    //closes the database
    public void close() {
        // If no method has opened the database yet, the field is null and the NullPointerException
        // is swallowed. A later call reopens the database through the helper.
        try {
            sqLiteDatabase.close();
        } catch (Exception e) {
        }
    }

    //insert a record into the database
    public void insertMessage(String sender, String message, String tag, int status, String type, int messageBy, long timestamp) {

        try {
            sqLiteDatabase = databaseHelper.getWritableDatabase();
        } catch (Exception e) {
        }

        // For tag "w", a new message is dropped when the sender's newest shown message is the
        // deleted-message indicator and the timestamp is positive but does not end in "000". For
        // example, 1234567 is dropped, while 1234000 and 0 are stored.
        boolean isDeleteIndicatorMessage = false;

        Log.e("data123456", message);
        Log.e("data123456", timestamp + "");

        // A null tag throws here, before any other check runs.
        if (tag.equalsIgnoreCase("w")) {

            String lastMsg = getLastMessage(sender, tag);

            if (null != lastMsg) {
                if (lastMsg.equalsIgnoreCase(SpyChatApplication.applicationInstance().getString(R.string.deleted_msg_indicator)))
                    isDeleteIndicatorMessage = true;
            }

            if ((0 < timestamp && !(timestamp + "").endsWith("000")) && isDeleteIndicatorMessage)
                return;
        }

        ContentValues contentValues = new ContentValues();
        // The empty check runs before trim, so a sender of "  " becomes "" rather than "Unknown".
        // A null sender throws here.
        sender = (sender.length() == 0) ? "Unknown" : sender;

        sender = sender.trim();
        message = message.trim();

        contentValues.put(KEY_COLUMN_SENDER, sender);
        contentValues.put(KEY_COLUMN_MESSAGE, message);
        contentValues.put(KEY_COLUMN_TAG, tag);

        // A zero or negative timestamp is replaced by Utilities.getTimestamp(). The stored text is
        // always the decimal form of a long.
        if (timestamp > 0) {
            contentValues.put(KEY_COLUMN_TIMESTAMP, String.valueOf(timestamp));
        } else {
            contentValues.put(KEY_COLUMN_TIMESTAMP, String.valueOf(Utilities.getTimestamp()));
        }

        contentValues.put(KEY_COLUMN_STATUS, status);
        contentValues.put(KEY_COLUMN_TYPE, type);
        contentValues.put(KEY_COLUMN_MESSAGE_BY, messageBy);

        // A failed insert is swallowed, and the caller gets no signal.
        try {
            sqLiteDatabase.insert(TABLE_NAME, null, contentValues);
        } catch (Exception e) {
        }
    }

    /**
     * Returns false for an empty conversationName or when the insert fails; a null
     * conversationName throws.
     */
    public boolean insertDataInReplyTable(String conversationName, byte[] conversationImage, String appType,
                                          byte[] wearableObject, int autoReply, String replyString) {

        try {
            sqLiteDatabase = databaseHelper.getWritableDatabase();
        } catch (Exception e) {
        }

        ContentValues contentValues = new ContentValues();

        if (conversationName.length() == 0) return false;

        contentValues.put(KEY_CONVERSATION_NAME, conversationName);
        contentValues.put(KEY_CONVERSATION_IMAGE, conversationImage);
        contentValues.put(KEY_APP_TYPE, appType);
        contentValues.put(KEY_WEARABLE_OBJ, wearableObject);
        contentValues.put(KEY_AUTO_REPLY, autoReply);
        contentValues.put(KEY_REPLY_TEXT, replyString);

        try {
            // SQLiteDatabase.insert returns -1 on error, such as a NOT NULL violation, and that is
            // reported as false, the same as an exception.
            if (sqLiteDatabase.insert(TABLE_REPLY, null, contentValues) == -1) return false;
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    //get a list of all the last messages of all the chat heads
    public Cursor getAllMessages() {

        try {
            sqLiteDatabase = databaseHelper.getReadableDatabase();
        } catch (Exception e) {
        }

        Cursor cursor = null;

        try {
            // Column positions 0 to 5 are sender, message, tag, timestamp, status and messageBy.
            // Callers read the cursor by these indexes.
            String columns[] = {KEY_COLUMN_SENDER, KEY_COLUMN_MESSAGE, KEY_COLUMN_TAG, KEY_COLUMN_TIMESTAMP, KEY_COLUMN_STATUS, KEY_COLUMN_MESSAGE_BY};
            // The inner select keeps the largest _id among shown rows for each sender and tag
            // pair, and the outer select returns those rows with the newest insert first. For
            // example, shown rows 3 (A,w), 4 (B,w) and 5 (A,w) yield 5, then 4.
            String queryString = "Select " + TextUtils.join(",", columns) + " from " + TABLE_NAME +
                    " where _id IN ( SELECT MAX(_id) FROM messages WHERE status== " + SET_SHOWN + " group by " + KEY_COLUMN_SENDER + " , " + KEY_COLUMN_TAG + ") ORDER BY _id DESC";

            cursor = sqLiteDatabase.rawQuery(queryString, null);

        } catch (Exception e) {
        }

        return cursor;
    }

    //all the messages of a particular sender in one application tag
    public Cursor getAllMessagesBySender(String sender, String tag) {

        try {
            sqLiteDatabase = databaseHelper.getReadableDatabase();
        } catch (Exception e) {
        }

        Cursor cursor = null;
        String[] fields = new String[]{
                KEY_COLUMN_MESSAGE,
                KEY_COLUMN_TIMESTAMP,
                KEY_COLUMN_MESSAGE_BY
        };

        try {
            // Returns only message, timestamp and messageBy, oldest first by the text order of
            // timestamp.
            cursor = sqLiteDatabase.query(TABLE_NAME,
                    fields,
                    KEY_COLUMN_SENDER + "== ?" + " AND " + KEY_COLUMN_TAG + "== ?" + " AND " + KEY_COLUMN_STATUS + "== " + SET_SHOWN,
                    new String[]{String.valueOf(sender), String.valueOf(tag)},
                    null,
                    null,
                    KEY_COLUMN_TIMESTAMP + " ASC");
        } catch (Exception e) {
        }

        return cursor;
    }

    //retrieve all messages for a particular application tag
    public Cursor getAllMessagesByApplication(String tag) {

        try {
            sqLiteDatabase = databaseHelper.getReadableDatabase();
        } catch (Exception e) {
        }

        Cursor cursor = null;

        try {
            String columns[] = {KEY_COLUMN_SENDER, KEY_COLUMN_MESSAGE, KEY_COLUMN_TAG, KEY_COLUMN_TIMESTAMP, KEY_COLUMN_STATUS, KEY_COLUMN_MESSAGE_BY};
            // Same newest-row-per-conversation query as getAllMessages, with the tag bound into
            // the inner select so only that app's conversations are returned.
            String queryString = "Select " + TextUtils.join(",", columns) + " from " + TABLE_NAME +
                    " where _id IN ( SELECT MAX(_id) FROM messages WHERE " + KEY_COLUMN_TAG + "== ?" + " AND status== " + SET_SHOWN + " group by " + KEY_COLUMN_SENDER + " , " + KEY_COLUMN_TAG + ") ORDER BY _id DESC";

            cursor = sqLiteDatabase.rawQuery(queryString, new String[]{String.valueOf(tag)});

        } catch (Exception e) {
        }

        return cursor;
    }

    //list of apps (w,f) sorted based off the number of messages received by them
    public Cursor getAppicationsSortedByMesseges() {

        try {
            sqLiteDatabase = databaseHelper.getReadableDatabase();
        } catch (Exception e) {
        }

        Cursor cursor = null;

        try {
            String[] fields = new String[]{KEY_COLUMN_TAG};
            // Returns one row per tag, holding only the tag column, ordered by how many shown
            // messages carry that tag, largest count first.
            cursor = sqLiteDatabase.query(TABLE_NAME,
                    fields,
                    KEY_COLUMN_STATUS + "== " + SET_SHOWN,
                    null,
                    KEY_COLUMN_TAG,
                    null,
                    "COUNT(" + KEY_COLUMN_TAG + ") DESC");
        } catch (Exception e) {
        }

        return cursor;
    }

    //to delete all the messages of a particular sender in one application tag (actually sets the status to 1)
    public void deleteMessagesBySender(String sender, String tag) {

        try {
            sqLiteDatabase = databaseHelper.getWritableDatabase();
        } catch (Exception e) {
        }

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_COLUMN_STATUS, SET_DELETED);
            // Marks every row of the sender in this tag, including rows already deleted.
            sqLiteDatabase.update(TABLE_NAME, contentValues, KEY_COLUMN_SENDER + "==?" + " AND " + KEY_COLUMN_TAG + "==?", new String[]{String.valueOf(sender), String.valueOf(tag)});
        } catch (Exception e) {
        }
    }

    //removes the rows of a particular sender that are already marked as deleted (status 1)
    public void permanentlyDeleteMessagesBySender(String sender) {

        try {
            sqLiteDatabase = databaseHelper.getWritableDatabase();
        } catch (Exception e) {
        }

        try {
            // No tag filter is applied, so soft-deleted rows of this sender are removed from every
            // app. Rows still shown are kept, so deleteMessagesBySender or
            // deleteMessagesByApplication must run first.
            sqLiteDatabase.delete(TABLE_NAME, KEY_COLUMN_SENDER + "==?" + " AND " + KEY_COLUMN_STATUS + "== " + SET_DELETED, new String[]{String.valueOf(sender)});
        } catch (Exception e) {
        }
    }

    //delete all the messages corresponding to a particular application
    public void deleteMessagesByApplication(String tag) {

        try {
            sqLiteDatabase = databaseHelper.getWritableDatabase();
        } catch (Exception e) {
        }

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_COLUMN_STATUS, SET_DELETED);

            // The tag "a" marks every row in the table, whatever its tag. Any other value marks
            // only that tag. A null tag throws inside the try, and nothing is updated.
            if (tag.equals("a"))
                sqLiteDatabase.update(TABLE_NAME, contentValues, null, null);
            else
                sqLiteDatabase.update(TABLE_NAME, contentValues, KEY_COLUMN_TAG + "==?", new String[]{tag});
        } catch (Exception e) {
        }
    }

    /**
     * Compares against the newest shown message of the sender in one tag, ignoring spaces, so
     * "hi there" matches "hithere". A null message throws.
     */
    public boolean isMessageExist(String sender, String tag, String message) {

        try {
            sqLiteDatabase = databaseHelper.getReadableDatabase();
        } catch (Exception e) {
        }

        Cursor cursor = null;

        try {
            String[] fields = new String[]{
                    KEY_COLUMN_SENDER,
                    KEY_COLUMN_MESSAGE};

            cursor = sqLiteDatabase.query(TABLE_NAME,
                    fields,
                    KEY_COLUMN_SENDER + "== ?" + " AND " + KEY_COLUMN_TAG + "== ?" + " AND " + KEY_COLUMN_STATUS + "== " + SET_SHOWN,
                    new String[]{String.valueOf(sender), String.valueOf(tag)},
                    null,
                    null,
                    KEY_COLUMN_TIMESTAMP + " DESC");
        } catch (Exception e) {
        }

        // Only the first row is compared, which is the newest by text order of timestamp. Only
        // spaces are stripped, not tabs or newlines, and the match is case-sensitive. message is
        // dereferenced only once a row is found.
        if (cursor != null && cursor.moveToFirst()) {
            String lastMessage = cursor.getString(1);
            message = message.replace(" ", "");
            lastMessage = lastMessage.replace(" ", "");

            if (lastMessage.equals(message)) {
                cursor.close();
                return true;
            }
        }
        if (cursor != null) cursor.close();
        return false;
    }

    /**
     * Like the three-argument form, but only rows whose stored timestamp text equals
     * String.valueOf(timestamp) are considered.
     */
    public boolean isMessageExist(String sender, String tag, String message, long timestamp) {

        try {
            sqLiteDatabase = databaseHelper.getReadableDatabase();
        } catch (Exception e) {
        }

        Cursor cursor = null;

        try {
            String[] fields = new String[]{
                    KEY_COLUMN_SENDER,
                    KEY_COLUMN_MESSAGE,
                    KEY_COLUMN_TIMESTAMP};

            // Matching is on text, so a message that insertMessage stored with a zero timestamp
            // got a generated stamp and is not found with timestamp 0.
            cursor = sqLiteDatabase.query(TABLE_NAME,
                    fields,
                    KEY_COLUMN_SENDER + "== ?" + " AND " + KEY_COLUMN_TAG + "== ?" + " AND " + KEY_COLUMN_TIMESTAMP + "== ?" + " AND " + KEY_COLUMN_STATUS + "== " + SET_SHOWN,
                    new String[]{String.valueOf(sender), String.valueOf(tag), String.valueOf(timestamp)},
                    null,
                    null,
                    KEY_COLUMN_TIMESTAMP + " DESC");
        } catch (Exception e) {
        }

        if (cursor != null && cursor.moveToFirst()) {
            String lastMessage = cursor.getString(1);
            message = message.replace(" ", "");
            lastMessage = lastMessage.replace(" ", "");

            if (lastMessage.equals(message)) {
                cursor.close();
                return true;
            }
        }
        if (cursor != null) cursor.close();
        return false;
    }

    /**
     * Returns the message text of the sender's newest shown row in this tag, by text order of
     * timestamp, or null when there is none or the query failed.
     */
    public String getLastMessage(String sender, String tag) {

        try {
            sqLiteDatabase = databaseHelper.getReadableDatabase();
        } catch (Exception e) {
        }

        Cursor cursor = null;

        try {

            String[] fields = new String[]{
                    KEY_COLUMN_SENDER,
                    KEY_COLUMN_MESSAGE};


            cursor = sqLiteDatabase.query(TABLE_NAME,
                    fields,
                    KEY_COLUMN_SENDER + "== ?" + " AND " + KEY_COLUMN_TAG + "== ?" + " AND " + KEY_COLUMN_STATUS + "== " + SET_SHOWN,
                    new String[]{String.valueOf(sender), String.valueOf(tag)},
                    null,
                    null,
                    KEY_COLUMN_TIMESTAMP + " DESC");
        } catch (Exception e) {
        }

        if (cursor != null && cursor.moveToFirst()) {
            String lastMessage = cursor.getString(1);
            cursor.close();
            return lastMessage;
        }
        if (cursor != null) cursor.close();
        return null;
    }

    public String getMessageString(String sender, String tag) {
        try {
            sqLiteDatabase = databaseHelper.getReadableDatabase();
        } catch (Exception e) {
        }

        Cursor cursor = null;

        try {
            String[] fields = new String[]{
                    KEY_COLUMN_SENDER,
                    KEY_COLUMN_MESSAGE,
                    KEY_COLUMN_MESSAGE_BY};

            // The filter uses only sender and status, so rows from every tag are read, and the tag
            // argument does not affect the query.
            cursor = sqLiteDatabase.query(TABLE_NAME,
                    fields,
                    KEY_COLUMN_SENDER + "== ?" + " AND " + KEY_COLUMN_STATUS + "== " + SET_SHOWN,
                    new String[]{String.valueOf(sender)},
                    null,
                    null,
                    KEY_COLUMN_TIMESTAMP + " DESC");
        } catch (Exception e) {
        }

        String messageString = "";

        if (cursor != null && cursor.moveToFirst()) {
            // Appends up to two newest messages, each followed by a blank line, and then cuts at
            // the first blank line. For example, "b" then "a" gives "b\n\na\n\n", which becomes
            // "b". A message that itself contains "\n\n" is cut at that point.
            for (int i = 0; i < 2; i++) {
                messageString = messageString + cursor.getString(1) + "\n\n";
                if (!cursor.moveToNext()) break;
            }
            messageString = messageString.substring(0, messageString.indexOf("\n\n"));
        } else {
            if (cursor != null) cursor.close();
            return "";
        }
        cursor.close();
        return messageString;
    }

    public boolean isSecLastMessageExist(String sender, String message) {

        try {
            sqLiteDatabase = databaseHelper.getReadableDatabase();
        } catch (Exception e) {
        }

        Cursor cursor = null;

        String[] fields = new String[]{
                KEY_COLUMN_SENDER,
                KEY_COLUMN_MESSAGE};

        try {
            cursor = sqLiteDatabase.query(TABLE_NAME,
                    fields,
                    KEY_COLUMN_SENDER + "== ?" + " AND " + KEY_COLUMN_STATUS + "== " + SET_SHOWN,
                    new String[]{String.valueOf(sender)},
                    null,
                    null,
                    KEY_COLUMN_TIMESTAMP + " DESC");
        } catch (Exception e) {
        }

        // Looks at the second-newest shown row across all tags. With fewer than two rows the
        // result is false, and the comparison is exact, without the space stripping that
        // isMessageExist does.
        if (cursor != null && cursor.moveToFirst() && cursor.moveToNext()) {
            String lastMessage = cursor.getString(1);
            if (lastMessage.equals(message)) {
                cursor.close();
                return true;
            }
        }
        if (cursor != null) cursor.close();
        return false;
    }

    /**
     * Uses a local database handle instead of the shared field, and has no try, so open or query
     * errors reach the caller. The cursor has one column, may be empty, and the caller closes it.
     */
    public Cursor fetchImgBytes(String tag, String sender) {
        if (databaseHelper != null) {
            SQLiteDatabase mDatabase = databaseHelper.getWritableDatabase();
            String sql = "SELECT " + KEY_IMAGE_BYTES + " FROM " + TABLE_DP + " WHERE " + KEY_TAG + " = ? AND " + KEY_SENDER + " = ?;";
            return mDatabase.rawQuery(sql, new String[]{String.valueOf(tag), String.valueOf(sender)});
        }
        return null;
    }

    /**
     * Returns the new row id, -1 when the insert fails, or 0 when there is no helper.
     */
    public long saveImgBytes(String tag, String sender, byte[] imageBytes) {
        if (databaseHelper != null) {
            SQLiteDatabase mDatabase = databaseHelper.getWritableDatabase();

            // Old rows are deleted only when the new bytes are non-empty. A null array leaves the
            // old row and fails the NOT NULL insert, while an empty array is inserted next to the
            // old row.
            if (imageBytes != null && imageBytes.length > 0) {
                mDatabase.execSQL("DELETE FROM " + TABLE_DP + " WHERE " + KEY_TAG + " = ? AND " + KEY_SENDER + " = ?;",
                        new Object[]{String.valueOf(tag), String.valueOf(sender)});
            }
            ContentValues mContentValues = new ContentValues();
            mContentValues.put(KEY_SENDER, sender);
            mContentValues.put(KEY_IMAGE_BYTES, imageBytes);
            mContentValues.put(KEY_TAG, tag);
            return mDatabase.insert(TABLE_DP, null, mContentValues);
        }
        return 0;
    }

    public Cursor getPriorityUsersCursor() {
        try {
            sqLiteDatabase = databaseHelper.getReadableDatabase();
        } catch (Exception e) {
        }

        Cursor cursor = null;
        try {
            // Keeps rows whose timestamp, cast to a number, is below the getOldTimeStamp(15, now)
            // cutoff. It excludes senders whose notified-user timestamp is after the
            // getOldTimeStamp(30, now) cutoff.
            String whereClause =
                    "cast(" + KEY_COLUMN_TIMESTAMP + " AS LONG) < " + Utilities.getOldTimeStamp(15, System.currentTimeMillis()) +
                            " AND " + KEY_COLUMN_SENDER + " NOT IN " +
                            "(SELECT " + KEY_COLUMN_SENDER + " FROM " + TABLE_NOTIFIED_USER +
                            " WHERE " + KEY_COLUMN_TIMESTAMP + " > " + Utilities.getOldTimeStamp(30, System.currentTimeMillis()) + ")";

            // Groups by sender and keeps groups with more than 50 rows. Columns 0 to 4 are bare
            // columns, so SQLite takes each from one row of the group. Column 5, "dates", joins
            // every timestamp of the group with commas.
            cursor = sqLiteDatabase.query(TABLE_NAME,
                    new String[]{KEY_COLUMN_SENDER, KEY_COLUMN_MESSAGE, KEY_COLUMN_TAG, KEY_COLUMN_TIMESTAMP, KEY_COLUMN_STATUS, "GROUP_CONCAT(" + KEY_COLUMN_TIMESTAMP + " ) as dates"},
                    whereClause,
                    null,
                    KEY_COLUMN_SENDER,
                    "COUNT(message) > 50",
                    KEY_COLUMN_TIMESTAMP + " DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Returns null when the query failed or matched nothing, and otherwise a list that may be
     * empty, because only senders with a day count above 10 are kept.
     */
    public ArrayList<UserTextInfo> getPriorityUsersList() {
        ArrayList<UserTextInfo> priorityUserTextInfoList = new ArrayList<>();
        Cursor cursor = getPriorityUsersCursor();

        if (cursor == null || cursor.getCount() == 0)
            return null;

        if (null != cursor && cursor.moveToFirst()) {
            do {
                UserTextInfo userTextInfo = new UserTextInfo();
                userTextInfo.setSenderName(cursor.getString(0));
                userTextInfo.setLastMessageTime(cursor.getString(3));
                // The day count comes from getDistinctDateCount, and the message count is the
                // number of comma-separated stamps.
                userTextInfo.setTotalNumberOfDaysTalk(getDistinctDateCount((cursor.getString(5)).split(",")));
                userTextInfo.setTotalNumberOfMessages(((cursor.getString(5)).split(",")).length);
                userTextInfo.setMessengerType(cursor.getString(2));

                if (userTextInfo.getTotalNumberOfDaysTalk() > 10) {
                    // Only the first element is compared, so the rest of the list is not sorted. A
                    // new entry goes to the front when the list is empty, when it has more days
                    // than the front, or when it ties on days with more messages. Otherwise it is
                    // appended. For example, with (12 days, 60 messages) at the front, (12, 80)
                    // and (13, 55) go first, while (11, 90) goes last.
                    if (priorityUserTextInfoList.size() != 0 && userTextInfo.getTotalNumberOfDaysTalk() <= priorityUserTextInfoList.get(0).getTotalNumberOfDaysTalk()) {
                        if (userTextInfo.getTotalNumberOfDaysTalk() == priorityUserTextInfoList.get(0).getTotalNumberOfDaysTalk() &&
                                userTextInfo.getTotalNumberOfMessages() > priorityUserTextInfoList.get(0).getTotalNumberOfMessages()) {
                            priorityUserTextInfoList.add(0, userTextInfo);
                        } else {
                            priorityUserTextInfoList.add(userTextInfo);
                        }
                    } else {
                        priorityUserTextInfoList.add(0, userTextInfo);
                    }
                }
            }
            while (cursor.moveToNext());
        }

        return priorityUserTextInfoList;
    }

    //counts timestamps that lie at least one day after the previously counted one
    private int getDistinctDateCount(String[] dates) {
        // Starts at 1, so a single stamp counts as one day. Each stamp is compared with the last
        // stamp that was counted, not with its neighbour. For example, 0, 3600000, 86400000 and
        // 90000000 count as 2 days. A non-numeric entry throws NumberFormatException, which is not
        // caught here.
        int lastCountedIndex = 0;
        int dateCount = 1;
        for (int i = 1; i < dates.length; i++) {
            if (Long.valueOf(dates[i]) - Long.valueOf(dates[lastCountedIndex]) >= DateUtils.DAY_IN_MILLIS) {
                dateCount++;
                lastCountedIndex = i;
            }
        }
        return dateCount;
    }

    public void updateOrInsetInNotifiedUser(String sender) {
        try {
            sqLiteDatabase = databaseHelper.getWritableDatabase();
        } catch (Exception e) {
        }

        try {
            // Looks up the sender only to choose between update and insert. If the sender exists,
            // all of that sender's rows get the current time.
            Cursor cursor = sqLiteDatabase.query(TABLE_NOTIFIED_USER,
                    new String[]{KEY_COLUMN_SENDER, KEY_COLUMN_TIMESTAMP},
                    KEY_COLUMN_SENDER + "== ?",
                    new String[]{String.valueOf(sender)},
                    null,
                    null,
                    null);
            ContentValues contentValues1 = new ContentValues();
            contentValues1.put(KEY_COLUMN_TIMESTAMP, String.valueOf(Utilities.getTimestamp()));

            // Otherwise a new row is inserted with the current time, and an empty sender is stored
            // as "Unknown".
            if (null != cursor && cursor.getCount() > 0) {
                sqLiteDatabase.update(TABLE_NOTIFIED_USER, contentValues1, KEY_COLUMN_SENDER + "== ?", new String[]{String.valueOf(sender)});
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put(KEY_COLUMN_SENDER, (sender.length() == 0) ? "Unknown" : sender);
                contentValues.put(KEY_COLUMN_TIMESTAMP, String.valueOf(Utilities.getTimestamp()));

                sqLiteDatabase.insert(TABLE_NOTIFIED_USER, null, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
