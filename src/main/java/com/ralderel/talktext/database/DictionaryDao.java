/*
 * Reads and writes the Dictionary table through insert and update statements compiled once in the
 * constructor and rebound on each call. Booleans are stored as 1 or 0, and createdAt is stored as
 * epoch milliseconds. fromCursor maps columns by position, so it depends on the order of COLUMNS,
 * which queryAll uses to return all rules sorted by target pattern, language and id. readEntries
 * and the adapters turn cursor rows into DictionaryRule objects through fromCursor.
 */
package com.ralderel.talktext.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafecore.logging.Tracer;
import com.ralderel.cafedroid.db.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class DictionaryDao extends BaseDao {
    private static final Logger2 LOG = Logger2.getLogger(DictionaryDao.class);

    private static final Tracer tracer = Tracer.getInstance();

    /**
     * The order must match the indexes 0 to 7 read in fromCursor. The last entry repeats id under
     * the alias _id, the column CursorAdapter needs for its row ids.
     */
    private static final String[] COLUMNS = {
            "id",
            "language",
            "targetPattern",
            "resultPattern",
            "regEx",
            "caseSensitive",
            "active",
            "createdAt",
            "id _id"
    };

    /**
     * Each call rebinds every parameter of these shared statements before running them, so no
     * value carries over from an earlier call.
     */
    private final SQLiteStatement insertStatement;
    private final SQLiteStatement deleteStatement;
    private final SQLiteStatement updateStatement;

    public DictionaryDao(SQLiteDatabase db) {
        super(db);
        tracer.trace("DictionaryDAO.<init>.0");
        this.insertStatement = db.compileStatement("INSERT INTO Dictionary("
                + "language, targetPattern, resultPattern, regEx, caseSensitive, active,"
                + " createdAt) VALUES"
                + " ( ?, ?, ?, ?, ?, ?, ?)");

        this.deleteStatement = db.compileStatement("DELETE FROM Dictionary WHERE id = ?");

         this.updateStatement = db.compileStatement("UPDATE Dictionary set "
                + "language=?, targetPattern=?, resultPattern=?, regEx=?, caseSensitive=?, active=?"
                + " WHERE id = ?");
        tracer.trace("DictionaryDAO.<init>.1");
    }

    // C
    public long insert(DictionaryRule entry) {
        bindString(this.insertStatement, 1, entry.language);
        bindString(this.insertStatement,2, entry.targetPattern);
        bindString(this.insertStatement, 3, entry.resultPattern);
        bindLongOrNull(this.insertStatement, 4, entry.regEx ? 1L : 0L);
        bindLongOrNull(this.insertStatement, 5, entry.caseSensitive ? 1L : 0L);
        bindLongOrNull(this.insertStatement, 6, entry.active ? 1L : 0L);
        // createdAt must be non-null, since its milliseconds are read directly. The method returns
        // the new row id from executeInsert.
        bindLongOrNull(this.insertStatement, 7, entry.createdAt.getMillis());

        return this.insertStatement.executeInsert();
    }

    // U
    public int update(DictionaryRule entry) {
        bindString(this.updateStatement, 1, entry.language);
        bindString(this.updateStatement, 2, entry.targetPattern);
        bindString(this.updateStatement, 3, entry.resultPattern);
        bindLongOrNull(this.updateStatement, 4, entry.regEx ? 1L : 0L);
        bindLongOrNull(this.updateStatement, 5, entry.caseSensitive ? 1L : 0L);
        bindLongOrNull(this.updateStatement, 6, entry.active ? 1L : 0L);
        bindLongOrNull(this.updateStatement,7, entry.id);
        return this.updateStatement.executeUpdateDelete();
    }

    public static List<DictionaryRule> readEntries(Cursor cursor, int limit) {
        final List<DictionaryRule> result = new ArrayList<DictionaryRule>();
        // Reads forward from the cursor's current position. Example: a fresh cursor over five rows
        // with limit 2 gives the first two rules; a limit of 0 or less gives an empty list.
        for (; (limit > 0) && cursor.moveToNext(); limit--) {
            final DictionaryRule rule = DictionaryDao.fromCursor(cursor);
            result.add(rule);
        }
        return result;
    }

    public static DictionaryRule fromCursor(Cursor cursor) {

        long id = cursor.getLong(0);
        String language = cursor.getString(1);
        String targetPattern = cursor.getString(2);
        String resultPattern = cursor.getString(3);
        // Any nonzero stored value counts as true, not only 1.
        boolean regEx = cursor.getLong(4) != 0;
        boolean caseSensitive = cursor.getLong(5) != 0;
        boolean active = cursor.getLong(6) != 0;
        org.joda.time.DateTime createdAt = BaseDao.readId(cursor, 7);

        return new DictionaryRule(id, language, targetPattern, resultPattern,
                regEx, caseSensitive, active, createdAt);

    }

    /**
     * No selection, so every rule is returned, including inactive ones.
     */
    public Cursor queryAll() {
        final Cursor cursor = this.database.query("Dictionary", DictionaryDao.COLUMNS, null, null, null,
                null,
                "targetPattern, language, id",
                null);
        return cursor;
    }
}
