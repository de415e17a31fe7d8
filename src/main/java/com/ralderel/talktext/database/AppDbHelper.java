package com.ralderel.talktext.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafecore.logging.Tracer;

import java.io.File;

/**
 * Process-wide SQLite helper for talktext.db at schema version 5. It also owns one lazily created
 * DAO per table.
 */
public class AppDbHelper extends SQLiteOpenHelper {
    private static final Logger2 LOG = Logger2.getLogger(AppDbHelper.class);

    private static final Object instanceLock = new Object();
    private static volatile AppDbHelper instance = null;
    private static final Tracer tracer = Tracer.getInstance();

    private final Object daoLock = new Object();
    private volatile TweetQueueDao tweetDao;
    private volatile ReadQueueDao readDao;
    private volatile DictionaryDao dictionaryDao;


    private AppDbHelper(Context context) {
        super(context, "talktext.db", null, 5);
        tracer.trace("AppDbHelper.<init>", 0);
    }

    /**
     * A fresh database gets the same schema as a fully upgraded one. addTweetIdColumn must follow
     * createTweetQueue because it alters that table.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        tracer.trace("AppDbHelper.onCreate.0");
        createTweetQueue(database);
        createReadQueue(database);
        addTweetIdColumn(database);
        createDictionary(database);
        tracer.trace("AppDbHelper.onCreate.1");
    }

    /**
     * Steps are cumulative. From version 1 all three run, from 2 the column and the dictionary,
     * and from 3 or 4 only the dictionary. The alter table step must run once per database, since
     * it fails when repeated; tables and indexes are created only if missing. A new schema version
     * needs its own block here and a matching step in onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        tracer.trace("AppDbHelper.onUpgrade.0");
        if (oldVersion < 2) {
            createReadQueue(database);
        }
        if (oldVersion < 3) {
            addTweetIdColumn(database);
        }
        if (oldVersion < 5) {
            createDictionary(database);
        }

        tracer.trace("AppDbHelper.onUpgrade.1");
    }

    private void createTweetQueue(SQLiteDatabase database) {
        // createdAt      = the date when the row was added to the table

        database.execSQL("create table if not exists TweetQueue("
                + "  id integer primary key,"
                + "   createdAt int not null,"
                + "   url text not null,"
                + "   title text not null,"
                + "   tweetedAt int)");
        database.execSQL("create index if not exists TweetQueueTweetedAt on TweetQueue(tweetedAt,id)");
        database.execSQL("create index if not exists TweetQueueUrl on TweetQueue(url,id)");
    }

    private void createReadQueue(SQLiteDatabase database) {
        // readOrder      = the order in the table
        // readAt         = the date when the history was read
        // readCount      = the number of times was read this history
        // md5            = the message fingerprint
        // createdAt      = the date when the row was added to the table

        database.execSQL("create table if not exists ReadQueue("
                + "  id integer primary key,"
                + "   readOrder int not null,"
                + "   readCount int not null,"
                + "  createdAt int not null,"
                + "   head text not null,"
                + "   body text not null,"
                + "   md5 text not null,"
                + "   keep int not null,"
                + "  readAt int,"
                + "  url text "
                + ")");
        database.execSQL("create index if not exists ReadQueueReadOrder on ReadQueue(readAt,readOrder,id)");
        database.execSQL("create index if not exists ReadQueueMd5 on ReadQueue(md5,id)");
    }

    private void addTweetIdColumn(SQLiteDatabase database) {
        // Fails if TweetQueue already has tweetId, which is why onUpgrade guards this step with
        // oldVersion < 3.
        database.execSQL("alter table TweetQueue add tweetId int");
        database.execSQL("create index if not exists TweetQueueTweetID on TweetQueue(tweetId,id)");
    }

    private void createDictionary(SQLiteDatabase database) {
        // language      = language of the rule
        // targetPattern = target pattern
        // resultPattern = result pattern
        // regEx         = true if target is a regEx pattern
        // caseSensitive = true if the rule is case sensitive
        // active        = true if the rule is active
        // createdAt     = when this rule was created

        database.execSQL("create table if not exists Dictionary("
                + "  id integer primary key,"
                + "   language text not null,"
                + "   targetPattern text not null,"
                + "   resultPattern text not null,"
                + "  regEx int not null,"
                + "   caseSensitive int not null,"
                + "   active int not null,"
                + "   createdAt int not null"
                + ")");
        database.execSQL("create index if not exists DictionaryLanguageTargetPatternTesultPattern on Dictionary(language, targetPattern, resultPattern)");
    }

    /**
     * The first caller's context is kept, and contexts passed later are ignored.
     */
    public static AppDbHelper getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new AppDbHelper(context);
            }
            return instance;
        }
    }

    /**
     * The DAO getters share daoLock and the singleton's writable database. Each DAO is built on
     * first request and reused afterwards.
     */
    public TweetQueueDao getTweetDao() {
        synchronized (daoLock) {
            if (tweetDao == null) {
                SQLiteDatabase db = instance.getWritableDatabase();
                tweetDao = new TweetQueueDao(db);
            }
            return tweetDao;
        }
    }

    public ReadQueueDao getReadDao() {
        synchronized (daoLock) {
            if (readDao == null) {
                SQLiteDatabase db = instance.getWritableDatabase();
                readDao = new ReadQueueDao(db);
            }
            return readDao;
        }
    }

    public DictionaryDao getDictionaryDao() {
        synchronized (daoLock) {
            if (dictionaryDao == null) {
                SQLiteDatabase db = instance.getWritableDatabase();
                dictionaryDao = new DictionaryDao(db);
            }
            return dictionaryDao;
        }
    }

    /**
     * Runs either a full VACUUM or an incremental one. Any exception, including a failure to open
     * the database, returns false.
     */
    public boolean vacuum(boolean full) {
        synchronized (daoLock) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.execSQL(full ? "vacuum" : "PRAGMA incremental_vacuum;");
            } catch (Exception ex) {
                return false;
            }
        }
        return true;
    }

    /**
     * Size in bytes of the main database file, or 0 when it cannot be read. Opening the writable
     * database here may itself create or upgrade it.
     */
    public long getDatabaseSize() {
        try {
            final SQLiteDatabase db = instance.getWritableDatabase();
            final File file = new File(db.getPath());
            return file.length();
        } catch (Exception ex) {
            return 0;
        }
    }
}
