/*
 * Wraps an SQLiteDatabase for subclasses with transaction helpers, binding helpers that map
 * nullable Java values onto SQLiteStatement parameters, and a reader that turns a column back into
 * a DateTime id. Ids are stored as the DateTime's epoch milliseconds, and booleans as 1 or 0. A
 * caller pairs beginTransaction with either commitTransaction, which keeps the work, or
 * endTransaction, which rolls it back.
 */
package com.ralderel.cafedroid.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.joda.time.DateTime;

public class BaseDao
{
    protected final SQLiteDatabase database;

    public BaseDao(SQLiteDatabase database)
    {
        this.database = database;
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }

    public void beginTransaction()
    {
        database.beginTransaction();
    }

    public void commitTransaction()
    {
        // Marking success before ending is what makes the end commit; without it the work done
        // since beginTransaction would be rolled back.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public void endTransaction()
    {
        // Ends the transaction without marking it successful, so its changes are rolled back.
        database.endTransaction();
    }

    protected void bindString(SQLiteStatement statement, int index, String value)
    {
        bindStringWithFallback(statement, index, value, null);
    }

    /**
     * Binds in order of preference: the value, then the fallback, then SQL NULL. For example, a
     * null value with fallback "x" binds "x". SQLiteStatement.bindString does not accept null,
     * which is why null is routed to bindNull.
     */
    protected void bindStringWithFallback(SQLiteStatement statement, int index,
                                          String value, String fallback)
    {
        if (value != null)
        {
            statement.bindString(index, value);
        }
        else
        {
            if (fallback != null)
            {
                statement.bindString(index, fallback);
            }
            else
            {
                statement.bindNull(index);
            }
        }
    }

    protected void bindLongOrNull(SQLiteStatement statement, int index, Long value)
    {
        if (value != null)
        {
            statement.bindLong(index, value);
        }
        else
        {
            statement.bindNull(index);
        }
    }

    /**
     * Stores the DateTime as epoch milliseconds; readId turns them back into a DateTime.
     */
    protected void bindId(SQLiteStatement statement, int index, DateTime id)
    {
        if (id != null)
            statement.bindLong(index, id.getMillis());
        else
            statement.bindNull(index);
    }

    protected void bindBoolean(SQLiteStatement statement, int index, boolean value)
    {
        statement.bindLong(index, value ? 1L : 0L);
    }

    // A stored 0 that is really NULL in the column maps to no id
    protected static DateTime readId(Cursor cursor, int index)
    {
        // getLong gives 0 for a NULL column, so isNull is only consulted when the value is 0, to
        // tell a real epoch-zero id from a missing one.
        long id = cursor.getLong(index);
        return (id == 0 && cursor.isNull(index)) ? null : new DateTime(id);
    }
}
