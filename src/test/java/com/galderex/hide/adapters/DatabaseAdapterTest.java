/*
 * Checks DatabaseAdapter's rules by writing rows through the adapter's insertMessage and reading
 * them back through its cursors, which rows() flattens into "|"-joined strings so that whole rows
 * can be compared. A new adapter is built on the Robolectric application before each test. The
 * tests cover how inserts are normalised, duplicate checks against the newest rows, list queries
 * that keep one row per conversation, hiding deletes versus purging deletes, the reply and picture
 * tables, and opening a version-3 store.
 */
package com.galderex.hide.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galderex.hide.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The message store's rules, through the store the capture and the screens use. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseAdapterTest {
    /**
     * The adapter under test; open() rebuilds it before every test.
     */
    private DatabaseAdapter db;

    @Before
    public void open() {
        db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
    }

    /**
     * Every row goes in as shown, individual and sent by the other side, so only sender, text, tag
     * and time vary between tests; a timestamp of 0 is the case the first test expects to be
     * stamped with the current time.
     */
    private void insert(String sender, String message, String tag, long timestamp) {
        db.insertMessage(sender, message, tag, DatabaseAdapter.SET_SHOWN, DatabaseAdapter.TYPE_INDIVIDUAL,
                DatabaseAdapter.MESSAGE_BY_OTHER, timestamp);
    }

    /**
     * Reads from the cursor's current position to its end and then closes it, so a cursor already
     * moved onto its first row loses that row; a row whose columns are message, time and 0 comes
     * out as "kept time|1500000000000|0".
     */
    private static List<String> rows(Cursor cursor) {
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            // Only column 0 gets no separator, so the string has no leading "|".
            for (int i = 0; i < cursor.getColumnCount(); i++) row.append(i == 0 ? "" : "|").append(cursor.getString(i));
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }

    @Test
    public void insertNamesAnEmptySenderUnknownAndStampsMissingTimes() {
        long before = System.currentTimeMillis();
        // An empty sender, padded text and time 0: the test expects "Unknown", the trimmed
        // "hello", and a time between the moment before the insert and the moment of the check.
        insert("", "  hello  ", "w", 0);
        Cursor cursor = db.getAllMessages();
        assertTrue(cursor.moveToFirst());
        assertEquals("Unknown", cursor.getString(0));
        assertEquals("hello", cursor.getString(1));
        // In getAllMessages, column 3 is the time; it is read as a string and then parsed.
        long stamped = Long.parseLong(cursor.getString(3));
        assertTrue(stamped >= before && stamped <= System.currentTimeMillis());
        cursor.close();

        insert("Ann", "kept time", "m", 1500000000000L);
        // A nonzero timestamp is kept exactly as given.
        assertEquals("kept time|1500000000000|0", rows(db.getAllMessagesBySender("Ann", "m")).get(0));
    }

    @Test
    public void duplicateChecksCompareTheNewestMessages() {
        insert("Ann", "first one", "w", 1000000000000L);
        insert("Ann", "hi there", "w", 1000000001000L);
        // "hithere" finds the newest row "hi there", so the text comparison ignores the space; the
        // older "first one" is not matched because only the newest row is compared.
        assertTrue(db.isMessageExist("Ann", "w", "hithere"));
        assertFalse(db.isMessageExist("Ann", "w", "first one"));
        // With a time, the time must match the newest row as well: 1000000001000 matches, and the
        // older row's 1000000000000 does not.
        assertTrue(db.isMessageExist("Ann", "w", "hi there", 1000000001000L));
        assertFalse(db.isMessageExist("Ann", "w", "hi there", 1000000000000L));
        // "first one" is Ann's second-newest row; Bob has no rows at all.
        assertTrue(db.isSecLastMessageExist("Ann", "first one"));
        assertFalse(db.isSecLastMessageExist("Bob", "first one"));
        assertEquals("hi there", db.getMessageString("Ann", "w"));
        // Ann has rows only under tag "w", so tag "m" yields null.
        assertNull(db.getLastMessage("Ann", "m"));
    }

    @Test
    public void whatsappMessageAfterTheDeletedIndicatorIsDroppedUnlessOnAWholeSecond() {
        // The indicator comes from resources, so the test follows whatever text the app is built
        // with.
        String indicator = RuntimeEnvironment.getApplication().getString(R.string.deleted_msg_indicator);
        insert("Ann", indicator, "w", 1500000000000L);
        // "echo" is 123 ms past a whole second (1500000000123), and the test expects it to be
        // dropped, so the last message stays the indicator.
        insert("Ann", "echo", "w", 1500000000123L);
        assertEquals(indicator, db.getLastMessage("Ann", "w"));
        // 1500000001000 is an exact multiple of 1000, so this row is stored after the indicator.
        insert("Ann", "new", "w", 1500000001000L);
        assertEquals("new", db.getLastMessage("Ann", "w"));
    }

    @Test
    public void listsKeepTheNewestRowPerConversationNewestFirst() {
        insert("Ann", "a1", "w", 1000000000000L);
        insert("Bob", "b1", "w", 1000000001000L);
        insert("Ann", "a2", "w", 1000000002000L);
        insert("Ann", "m1", "m", 1000000003000L);
        // One row per sender and tag, newest first: Ann/m m1 (…3000), then Ann/w a2 (…2000), which
        // stands in for a1, then Bob/w b1 (…1000).
        List<String> all = rows(db.getAllMessages());
        assertEquals(3, all.size());
        assertTrue(all.get(0).startsWith("Ann|m1|m|"));
        assertTrue(all.get(1).startsWith("Ann|a2|w|"));
        assertTrue(all.get(2).startsWith("Bob|b1|w|"));
        assertEquals(2, rows(db.getAllMessagesByApplication("w")).size());
        // Tag "w" has three rows and "m" has one, so "w" comes first.
        assertEquals("w", rows(db.getAppicationsSortedByMesseges()).get(0));

        // A single conversation returns all of its rows, oldest first.
        List<String> ann = rows(db.getAllMessagesBySender("Ann", "w"));
        assertEquals(2, ann.size());
        assertTrue(ann.get(0).startsWith("a1|"));
        assertTrue(ann.get(1).startsWith("a2|"));
    }

    @Test
    public void deletesHideRowsAndOnlyDeletedRowsArePurged() {
        insert("Ann", "a1", "w", 1000000000000L);
        insert("Bob", "b1", "m", 1000000001000L);
        insert("Cid", "c1", "v", 1000000002000L);

        // Purging before any hide removes nothing: Ann's row is still there.
        db.permanentlyDeleteMessagesBySender("Ann");
        assertEquals(1, rows(db.getAllMessagesBySender("Ann", "w")).size());
        // The hide takes Ann's conversation out of both lists and leaves Bob and Cid.
        db.deleteMessagesBySender("Ann", "w");
        assertEquals(0, rows(db.getAllMessagesBySender("Ann", "w")).size());
        assertEquals(2, rows(db.getAllMessages()).size());
        insert("Ann", "back", "w", 1000000003000L);
        // The purge keeps the visible "back" row, so only hidden rows are purged.
        db.permanentlyDeleteMessagesBySender("Ann");
        assertEquals(1, rows(db.getAllMessagesBySender("Ann", "w")).size());

        // Three conversations are visible here (Ann's "back", Bob's under "m", Cid's); hiding "m"
        // leaves two, and "a" then clears every remaining tag.
        db.deleteMessagesByApplication("m");
        assertEquals(2, rows(db.getAllMessages()).size());
        db.deleteMessagesByApplication("a");
        assertEquals(0, rows(db.getAllMessages()).size());
    }

    @Test
    public void replyDataIsStoredInTheReplyTableAndAFailedInsertReportsFalse() {
        // The second argument is null here; the reply is stored with its conversation, tag and
        // text.
        assertTrue(db.insertDataInReplyTable("Ann", null, "w", new byte[]{1, 2}, 0, "on my way"));
        assertEquals(List.of("Ann|w|on my way"),
                rows(db.sqLiteDatabase.rawQuery("SELECT conversation_name, app_type, reply_text FROM reply", null)));
        // With no bytes the insert reports false, and reply rows never show up in the message
        // list.
        assertFalse(db.insertDataInReplyTable("Bob", null, "w", null, 0, "no action"));
        assertEquals(0, rows(db.getAllMessages()).size());
    }

    @Test
    public void pictureBytesAreSavedAndReadBackOnAFreshStore() {
        byte[] picture = {1, 2, 3};
        // A value above zero means the picture row was written.
        assertTrue(db.saveImgBytes("w", "Ann", picture) > 0);
        Cursor cursor = db.fetchImgBytes("w", "Ann");
        assertTrue(cursor.moveToFirst());
        assertArrayEquals(picture, cursor.getBlob(0));
        cursor.close();
    }

    @Test
    public void aStoreOfTheEarlierVersionGainsThePictureAndReplyTables() {
        // Builds a store under the adapter's own name from its two table statements, marks it
        // version 3 and closes it before the adapter's first query, so that query has to open it
        // as an older store.
        SQLiteDatabase earlier = RuntimeEnvironment.getApplication()
                .openOrCreateDatabase(DatabaseAdapter.DATABASE_NAME, Context.MODE_PRIVATE, null);
        earlier.execSQL(DatabaseAdapter.CREATE_TABLE);
        earlier.execSQL(DatabaseAdapter.CREATE_TABLE_NOTIFIED_USERS);
        earlier.setVersion(3);
        earlier.close();

        // The picture table, absent from the hand-built store, is expected to work afterwards, and
        // so is the reply table.
        assertTrue(db.saveImgBytes("w", "Ann", new byte[]{4}) > 0);
        Cursor cursor = db.fetchImgBytes("w", "Ann");
        assertTrue(cursor.moveToFirst());
        assertArrayEquals(new byte[]{4}, cursor.getBlob(0));
        cursor.close();
        assertTrue(db.insertDataInReplyTable("Ann", null, "w", new byte[]{1}, 0, "later"));
    }
}
