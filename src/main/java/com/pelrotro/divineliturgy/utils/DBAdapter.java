/*
 * Keeps the app's SQLite store of readings, prayers, Bible chapters and user bookmarks, notes and
 * phrases behind one class. A nested SQLiteOpenHelper creates twelve tables on first open, and on
 * an upgrade drops and rebuilds them while carrying bookmarks, notes and phrases across as
 * in-memory strings. Callers construct a DBAdapter and call open(), which stores one writable
 * connection in a static field shared by every instance. The write, get, update, delete and search
 * methods all run on that connection. Writers use replace, so supplying an existing _id overwrites
 * that row and omitting it adds a new one; readers return live Cursors left for the caller to
 * close.
 */
package com.pelrotro.divineliturgy.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

/**
 * DBAdapter class (THE <strong>BIG ONE</strong>)
 *
 * @package com.pelrotro.divineliturgy.utils
 *
 * DATABASE METHODS LIST:
 * [write]
 * writeCalendar: write data to 'calendar' table
 * writeBookmark: write data to 'bookmarks' table
 * writePrayer: write data to 'prayers' table
 * writeNote: write data to 'notes' table
 * writeHolyDay: write data to 'holyDays' table
 * writeSeason: write data to 'litSeasons' table
 * writeMOActivity: write data to 'massOrder' table
 * writeRosary: write data to 'rosary' table
 * writeCommandment: write data to 'commandments' table
 * writePhrase: write data to 'phrases' table
 * writeToBible: write data to 'bible' table
 * [get]
 * getCalendarData: get calendar data for single date
 * getCalendarData: get calendar data for date range
 * getBookmarks: get all bookmarks
 * getPrayers: get all prayers
 * getNotes: get all notes
 * getHolyDays: get all holy days
 * getSeasons: get all liturgical seasons
 * getMOActivities: get all mass order activities
 * getRosary: get all rosary mysteries
 * getCommandments: get all commandments
 * getPhrases: get all inspirational phrases
 * getBible: get bible data
 * getBibleTitleChapter: get bible data with two criteria
 * [update]
 * updateNote: update individual note by ID
 * updatePhrase: update individual phrase by ID
 * [delete]
 * deleteBookmark: delete individual bookmark by ID
 * deletePhrase: delete individual phrase by ID
 * deleteNote: delete individual note
 * deleteAllCalendar: delete all calendar entries
 * deleteAllSeasons: delete all liturgical seasons entries
 * deleteAllPrayers: delete all prayers entries
 * deleteAllHolyDays: delete all holy days entries
 * deleteAllMassOrder: delete all mass order activities
 * deleteAllRosary: delete all rosary entries
 * deleteAllCommandments: delete all commandments entries
 * deleteAllPhrases: delete all inspirational phrases entries
 * deleteAllBible: delete all Bible books entries
 */
public class DBAdapter {
    /**
     * Schema version handed to the helper. A device holding a lower number runs onUpgrade on the
     * next open, which drops and recreates the tables. The version > 31 tests in alterDatabase
     * compare against this value, so raising it also changes which phrase columns the backup
     * reads.
     */
    private static final int DATABASE_VERSION = 31;
    private static final String DATABASE_NAME = "divineliturgy";
    /**
     * Table names. They also serve as the case labels of the restore loop in alterDatabase and as
     * the searchType values searchGenData accepts, so renaming one changes both.
     */
    private static final String DATABASE_NOTES = "notes";
    private static final String DATABASE_BOOKMARKS = "bookmarks";
    private static final String DATABASE_CALENDAR = "calendar";
    private static final String DATABASE_HOLYDAYS = "holyDays";
    private static final String DATABASE_LITSEASONS = "litSeasons";
    private static final String DATABASE_MASSORDER = "massOrder";
    private static final String DATABASE_PRAYERS = "prayers";
    private static final String DATABASE_ROSARY = "rosary";
    private static final String DATABASE_COMMANDMENTS = "commandments";
    /**
     * The sacraments table is created in onCreate, but the upgrade path drops it only when the
     * target version is above 28.
     */
    private static final String DATABASE_SACRAMENTS = "sacraments";
    private static final String DATABASE_PHRASES = "phrases";
    private static final String DATABASE_BIBLE = "bible";

    //DB table fields
    public static final String KEY_READINGID = "_id";
    /**
     * Calendar columns. Dates are stored as TEXT, so the range query in getCalendarData compares
     * them as strings.
     */
    public static final String KEY_READINGDATE = "readingDate";
    public static final String KEY_READINGTHEME = "readingTheme";
    public static final String KEY_READINGCAT = "readingCategory";
    public static final String KEY_READINGVERSES = "readingVerses";
    public static final String KEY_READINGTEXT = "readingText";
    public static final String KEY_READINGDAYCOLOR = "readingDayColor";

    public static final String KEY_BMID = "_id";
    public static final String KEY_BMTEXT = "bmText";
    public static final String KEY_BMDATE = "bmDate";

    public static final String KEY_PRID = "_id";
    public static final String KEY_PRTITLE = "prTitle";
    public static final String KEY_PRCONTENT = "prContent";
    public static final String KEY_PRCATEGORY = "prCategory";

    public static final String KEY_NOTEID = "_id";
    public static final String KEY_NOTERVERSES = "noteVerses";
    public static final String KEY_NOTECONTENT = "noteContent";
    public static final String KEY_NOTEDATE = "noteDate";
    /**
     * Private, unlike the other column names; outside code filters on it through the nsVerse
     * argument of getNotes.
     */
    private static final String KEY_NOTESIMPLEVERSE = "noteSVerse";

    public static final String KEY_HDID = "_id";
    public static final String KEY_HDDATE = "hdDate";
    public static final String KEY_HDTITLE = "hdTitle";

    public static final String KEY_SEASID = "_id";
    public static final String KEY_SEASTITLE = "seasTitle";
    public static final String KEY_SEASSTART = "seasStart";
    public static final String KEY_SEASEND = "seasEnd";
    public static final String KEY_SEASDESC = "seasDesc";

    public static final String KEY_ACTID = "_id";
    public static final String KEY_ACTTITLE = "actTitle";
    public static final String KEY_ACTDESC = "actDesc";

    public static final String KEY_MYSTID = "_id";
    public static final String KEY_MYSTTITLE = "mystTitle";
    public static final String KEY_MYSTDESC = "mystDesc";
    public static final String KEY_MYSTDAYS = "mystDays";
    public static final String KEY_MYSTCAT = "mystCategory";

    public static final String KEY_COMID = "_id";
    public static final String KEY_COMTITLE = "comTitle";
    public static final String KEY_COMDESC = "comDesc";

    public static final String KEY_PHRASE_ID = "_id";
    public static final String KEY_PHRASE_CONTENT = "phText";
    public static final String KEY_PHRASE_SOURCE = "phSource";
    public static final String KEY_PHRASE_TAGS = "phTags";
    /**
     * Stored as TEXT, and getPhrases(0) sorts by it, so the order follows the string and not a
     * numeric time.
     */
    public static final String KEY_PHRASE_TIMESTAMP = "phLastShownTime";
    public static final String KEY_PHRASE_FAVOURITE = "phFavourite";

    public static final String KEY_BOOK_ID = "_id";
    public static final String KEY_BOOK_CAT = "bkCategory";
    public static final String KEY_BOOK_TITLE = "bkTitle";
    /**
     * Declared INTEGER in the table, so chapter strings written by writeToBible are stored as
     * numbers and sort numerically.
     */
    public static final String KEY_BOOK_CHAPTER = "bkChapter";
    public static final String KEY_BOOK_CONTENT = "bkContent";

    public static final String KEY_SA_ID = "_id";
    public static final String KEY_SATITLE = "saTitle";
    public static final String KEY_SACONTENT = "saContent";

    //table create statements
    private static final String DATABASE_CREATECALENDAR = "CREATE TABLE "
            + DATABASE_CALENDAR + "(" + KEY_READINGID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_READINGDATE + " TEXT NOT NULL,"
            + KEY_READINGTHEME + " TEXT NOT NULL,"
            + KEY_READINGCAT + " TEXT NOT NULL,"
            + KEY_READINGVERSES + " TEXT NOT NULL,"
            + KEY_READINGTEXT + " TEXT NOT NULL,"
            + KEY_READINGDAYCOLOR + " TEXT NOT NULL"
            + ");";

    /**
     * Like every table here, bookmarks use INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite hands out
     * ids above any used before and does not reuse the ids of deleted rows. The other columns are
     * TEXT NOT NULL, so a null value makes replace fail and return -1.
     */
    private static final String DATABASE_CREATEBOOKMARK = "CREATE TABLE "
            + DATABASE_BOOKMARKS + "(" + KEY_BMID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_BMTEXT + " TEXT NOT NULL,"
            + KEY_BMDATE + " TEXT NOT NULL"
            + ");";

    private static final String DATABASE_CREATEPRAYERS = "CREATE TABLE "
            + DATABASE_PRAYERS + "(" + KEY_PRID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_PRTITLE + " TEXT NOT NULL,"
            + KEY_PRCONTENT + " TEXT NOT NULL,"
            + KEY_PRCATEGORY + " TEXT NOT NULL"
            + ");";

    /**
     * This column order fixes positions 1 to 4, which the note backup in alterDatabase reads by
     * index; inserting a column before noteSVerse would shift them.
     */
    private static final String DATABASE_CREATENOTES = "CREATE TABLE "
            + DATABASE_NOTES + "(" + KEY_NOTEID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_NOTERVERSES + " TEXT NOT NULL,"
            + KEY_NOTECONTENT + " TEXT NOT NULL,"
            + KEY_NOTEDATE + " TEXT NOT NULL,"
            + KEY_NOTESIMPLEVERSE + " TEXT NOT NULL"
            + ");";

    private static final String DATABASE_CREATEHOLYDAYS = "CREATE TABLE "
            + DATABASE_HOLYDAYS + "(" + KEY_HDID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_HDDATE + " TEXT NOT NULL,"
            + KEY_HDTITLE + " TEXT NOT NULL"
            + ");";

    private static final String DATABASE_CREATELITSEASONS = "CREATE TABLE "
            + DATABASE_LITSEASONS + "(" + KEY_SEASID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_SEASTITLE + " TEXT NOT NULL,"
            + KEY_SEASSTART + " TEXT NOT NULL,"
            + KEY_SEASEND + " TEXT NOT NULL,"
            + KEY_SEASDESC + " TEXT NOT NULL"
            + ");";

    private static final String DATABASE_CREATEMASSORDER = "CREATE TABLE "
            + DATABASE_MASSORDER + "(" + KEY_ACTID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_ACTTITLE + " TEXT NOT NULL,"
            + KEY_ACTDESC + " TEXT NOT NULL"
            + ");";

    private static final String DATABASE_CREATEROSARY = "CREATE TABLE "
            + DATABASE_ROSARY + "(" + KEY_MYSTID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_MYSTTITLE + " TEXT NOT NULL,"
            + KEY_MYSTDESC + " TEXT NOT NULL,"
            + KEY_MYSTDAYS + " TEXT NOT NULL,"
            + KEY_MYSTCAT + " TEXT NOT NULL"
            + ");";

    private static final String DATABASE_CREATECOMMANDMENTS = "CREATE TABLE "
            + DATABASE_COMMANDMENTS + "(" + KEY_COMID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_COMTITLE + " TEXT NOT NULL,"
            + KEY_COMDESC + " TEXT NOT NULL"
            + ");";

    private static final String DATABASE_CREATE_SACRAMENTS = "CREATE TABLE "
            + DATABASE_SACRAMENTS + "(" + KEY_SA_ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_SATITLE + " TEXT NOT NULL,"
            + KEY_SACONTENT + " TEXT NOT NULL"
            + ");";

    private static final String DATABASE_CREATEPHRASES = "CREATE TABLE "
            + DATABASE_PHRASES + "(" + KEY_PHRASE_ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_PHRASE_CONTENT + " TEXT NOT NULL,"
            + KEY_PHRASE_SOURCE + " TEXT NOT NULL,"
            + KEY_PHRASE_TAGS + " TEXT NOT NULL,"
            + KEY_PHRASE_TIMESTAMP + " TEXT NOT NULL,"
            + KEY_PHRASE_FAVOURITE + " TEXT NOT NULL"
            + ");";

    /**
     * bkChapter is the only INTEGER column in the schema besides the _id keys.
     */
    private static final String DATABASE_CREATE_BIBLE = "CREATE TABLE "
            + DATABASE_BIBLE + "(" + KEY_BOOK_ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_BOOK_CAT + " TEXT NOT NULL,"
            + KEY_BOOK_TITLE + " TEXT NOT NULL,"
            + KEY_BOOK_CHAPTER + " INTEGER NOT NULL,"
            + KEY_BOOK_CONTENT + " TEXT NOT NULL"
            + ");";

    /**
     * Names of the user tables found before an upgrade. alterDatabase fills this list and its
     * restore loop reads it. Because it is static, it outlives a single call, which is why
     * alterDatabase clears it first.
     */
    private static ArrayList<String> RESTORATIONTABLES = new ArrayList<>();
    /**
     * Joins the fields of a backed-up row. A control character that typed or downloaded text does
     * not hold, since a note's simplified verse holds '#' and any user text may.
     */
    private static final String BACKUP_SEPARATOR = "\u001F";

    /**
     * Both fields are static, so every DBAdapter shares one helper and one connection, and each
     * constructor call replaces the helper for all instances.
     */
    private static DatabaseHelper DBHelper;
    /**
     * Set by open() and null until then, so any read or write before open() throws
     * NullPointerException.
     */
    private static SQLiteDatabase db;

    /**
     * Only builds the helper. No database file is touched until open() asks for a writable
     * connection.
     */
    public DBAdapter(Context ctx) {
        DBHelper = new DatabaseHelper(ctx);
    }

    /**
     * Open helper that creates the schema on first open, carries user rows across an upgrade, and
     * turns on foreign-key enforcement on each writable open.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs once for a new database file and again from alterDatabase after the drops. No
         * statement uses IF NOT EXISTS, so each one fails if its table is still present.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATECALENDAR);
            db.execSQL(DATABASE_CREATEBOOKMARK);
            db.execSQL(DATABASE_CREATEPRAYERS);
            db.execSQL(DATABASE_CREATENOTES);
            db.execSQL(DATABASE_CREATEHOLYDAYS);
            db.execSQL(DATABASE_CREATELITSEASONS);
            db.execSQL(DATABASE_CREATEMASSORDER);
            db.execSQL(DATABASE_CREATEROSARY);
            db.execSQL(DATABASE_CREATECOMMANDMENTS);
            db.execSQL(DATABASE_CREATE_SACRAMENTS);
            db.execSQL(DATABASE_CREATEPHRASES);
            db.execSQL(DATABASE_CREATE_BIBLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The log says all old data is destroyed, but alterDatabase keeps bookmarks, notes and
            // phrases. oldVersion is used only in this message.
            Log.v(DBAdapter.class.getName(),
                    "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old "
                            + "data");

            // Passes the new version, not oldVersion, so the version tests inside alterDatabase
            // describe the target schema.
            alterDatabase(db, newVersion);
        }

        /**
         * Upgrade path. First it records which of bookmarks, notes and phrases exist and reads
         * their rows into BACKUP_SEPARATOR-joined strings. Then it drops the tables, rebuilds them
         * through onCreate and writes the saved rows back. The reads must finish before the drops,
         * since afterwards the rows live only in these lists. version is the new schema version,
         * not the old one.
         */
        private void alterDatabase(SQLiteDatabase db, int version) {
            // Backup buffers holding one BACKUP_SEPARATOR-joined string per row. Between the drops
            // and the restore they hold the only copy of the user rows.
            ArrayList<String> allBookmarks = new ArrayList<>();
            ArrayList<String> allNotes = new ArrayList<>();
            ArrayList<String> allPhrases = new ArrayList<>();

            Cursor cursor;
            // a failed upgrade is tried again by the next open, in the same process too
            RESTORATIONTABLES.clear();
            //---database backup---//
            //1. If current table exists, backup it to new db
            cursor = db.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name ='" + DATABASE_BOOKMARKS + "'",null);
            // A count above zero means sqlite_master lists the table. DISTINCT collapses the extra
            // entries an index on that table would add, so the count is 0 or 1.
            long bkmCount = cursor.getCount();
            cursor.close();
            cursor = db.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name ='" + DATABASE_NOTES + "'",null);
            long notesCount = cursor.getCount();
            cursor.close();
            cursor = db.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name ='" + DATABASE_PHRASES + "'",null);
            long phrasesCount = cursor.getCount();
            cursor.close();

            //remember existing tables for restoration
            if(bkmCount > 0) {
                // The names are added in the order bookmarks, notes, phrases, and the restore loop
                // follows that order.
                RESTORATIONTABLES.add(DATABASE_BOOKMARKS);
            }

            if(notesCount > 0) {
                RESTORATIONTABLES.add(DATABASE_NOTES);
            }

            if(phrasesCount > 0) {
                RESTORATIONTABLES.add(DATABASE_PHRASES);
            }

            // Everything from the first backup read to the last restore runs inside this try, so
            // any exception here leaves through the rethrow at the end.
            try {
                //back up bookmarks
                if(bkmCount > 0) {
                    // Reads by column position: 1 is bmText and 2 is bmDate, as the create
                    // statement orders them. A bookmark with text t and date text d becomes t +
                    // separator + d.
                    Cursor bmCursor = db.query(DATABASE_BOOKMARKS, null, null, null, null, null, "_id ASC");
                    Log.d("DB", "BOOKMARKS size: " + bmCursor.getCount());
                    if (bmCursor.moveToFirst()) {
                        do {
                            String oldBookmark = bmCursor.getString(1);
                            String oldDateBookmark = bmCursor.getString(2);
                            allBookmarks.add(oldBookmark + BACKUP_SEPARATOR + oldDateBookmark);
                        } while (bmCursor.moveToNext());
                    }
                    bmCursor.close();
                }

                //back up notes
                if (notesCount > 0) {
                    // Reads columns 1 to 4 by position: verses, content, date and simplified
                    // verse, giving four fields per backup string.
                    Cursor noteCursor = db.query(DATABASE_NOTES, null, null, null, null, null, "_id ASC");
                    Log.d("DB", "NOTES size: " + noteCursor.getCount());
                    if (noteCursor.moveToFirst()) {
                        do {
                            String oldNoteVerses = noteCursor.getString(1);
                            String oldNoteContent = noteCursor.getString(2);
                            String oldNoteDate = noteCursor.getString(3);
                            String oldNoteSimplifiedVerse = noteCursor.getString(4);
                            allNotes.add(oldNoteVerses + BACKUP_SEPARATOR + oldNoteContent + BACKUP_SEPARATOR + oldNoteDate + BACKUP_SEPARATOR + oldNoteSimplifiedVerse);
                        } while (noteCursor.moveToNext());
                    }
                    noteCursor.close();
                }

                //back up phrases
                if(phrasesCount > 0) {
                    // Reads newest id first and by column name. The order does not matter, because
                    // the restore writes each phrase back under its own saved _id.
                    Cursor phraseCursor = db.query(DATABASE_PHRASES, null, null, null, null, null, "_id DESC");
                    Log.d("DB", "Current phrases size: " + phraseCursor.getCount());
                    if (phraseCursor.moveToFirst()) {
                        do {
                            String oldPhraseId = phraseCursor.getString(phraseCursor.getColumnIndexOrThrow(KEY_PHRASE_ID));
                            String oldPhraseText = phraseCursor.getString(phraseCursor.getColumnIndexOrThrow(KEY_PHRASE_CONTENT));
                            String oldPhraseTags = phraseCursor.getString(phraseCursor.getColumnIndexOrThrow(KEY_PHRASE_TAGS));
                            String oldPhraseLastShownTime = phraseCursor.getString(phraseCursor.getColumnIndexOrThrow(KEY_PHRASE_TIMESTAMP));
                            String oldPhraseFavourite = phraseCursor.getString(phraseCursor.getColumnIndexOrThrow(KEY_PHRASE_FAVOURITE));
                            // For a target version of 31 or lower the source column is not read
                            // and "N/A" is stored in its place. Either way each backup string is
                            // built from six fields: id, text, source, tags, last shown and
                            // favourite.
                            String oldPhraseSource = (version > 31) ? phraseCursor.getString(phraseCursor.getColumnIndexOrThrow(KEY_PHRASE_SOURCE)) : "N/A";
                            allPhrases.add(oldPhraseId + BACKUP_SEPARATOR + oldPhraseText + BACKUP_SEPARATOR + oldPhraseSource + BACKUP_SEPARATOR + oldPhraseTags + BACKUP_SEPARATOR + oldPhraseLastShownTime + BACKUP_SEPARATOR + oldPhraseFavourite);
                        } while (phraseCursor.moveToNext());
                    }
                    phraseCursor.close();
                }

                // Drops every content table, including the user tables copied above. The
                // commandments, bible and sacraments drops depend on the target version.
                db.execSQL("DROP TABLE IF EXISTS " + DATABASE_CALENDAR);
                db.execSQL("DROP TABLE IF EXISTS " + DATABASE_BOOKMARKS);
                db.execSQL("DROP TABLE IF EXISTS " + DATABASE_PRAYERS);
                db.execSQL("DROP TABLE IF EXISTS " + DATABASE_NOTES);
                db.execSQL("DROP TABLE IF EXISTS " + DATABASE_HOLYDAYS);
                db.execSQL("DROP TABLE IF EXISTS " + DATABASE_LITSEASONS);
                db.execSQL("DROP TABLE IF EXISTS " + DATABASE_MASSORDER);
                db.execSQL("DROP TABLE IF EXISTS " + DATABASE_ROSARY);
                db.execSQL("DROP TABLE IF EXISTS " + DATABASE_PHRASES);
                // With the current version of 31, all three version-gated drops run.
                if(version > 21)
                    db.execSQL("DROP TABLE IF EXISTS " + DATABASE_COMMANDMENTS);
                if(version > 26)
                    db.execSQL("DROP TABLE IF EXISTS " + DATABASE_BIBLE);
                if(version > 28)
                    db.execSQL("DROP TABLE IF EXISTS " + DATABASE_SACRAMENTS);
                // Recreates all twelve tables empty, before the saved user rows are written back.
                onCreate(db);
                /*Restoration of old notes, bookmarks and phrases*/
                //tableName = database table, other are data from existing rows, separated with BACKUP_SEPARATOR
                if(RESTORATIONTABLES != null && RESTORATIONTABLES.size() > 0) {
                    Log.d("DB", "RESTORING DATA FROM BACKUP");
                    // Restores table by table in the order RESTORATIONTABLES was filled. Each
                    // table has its own try, so a failure in one is printed and the loop moves to
                    // the next, keeping the rows already written.
                    for(int i = 0; i < RESTORATIONTABLES.size(); i++) {
                        try {
                            switch (RESTORATIONTABLES.get(i)) {
                                case DATABASE_NOTES:
                                    for(int n = 0; n < allNotes.size(); n++) {
                                        // split takes a regular expression, and the single control
                                        // character has no special meaning there. The -1 limit
                                        // keeps trailing empty fields, so a note with an empty
                                        // simplified verse still yields four entries.
                                        String[] nData = allNotes.get(n).split(BACKUP_SEPARATOR, -1);
                                        String vers = nData[0];
                                        String cont = nData[1];
                                        String date = nData[2];
                                        String simplifiedVerse = nData[3];
                                        ContentValues initialValues = new ContentValues();
                                        initialValues.put(KEY_NOTERVERSES, vers);
                                        initialValues.put(KEY_NOTECONTENT, cont);
                                        initialValues.put(KEY_NOTEDATE, date);
                                        initialValues.put(KEY_NOTESIMPLEVERSE, simplifiedVerse);
                                        // No _id is given, so each restored note gets a fresh
                                        // AUTOINCREMENT id. The backup was read in _id ASC order,
                                        // so the notes keep their order.
                                        db.replace(DATABASE_NOTES, null, initialValues);
                                    }
                                    break;
                                case DATABASE_BOOKMARKS:
                                    for(int b = 0; b < allBookmarks.size(); b++) {
                                        // Same split as for notes. A bookmark yields two fields
                                        // and, since no _id is given, gets a fresh id.
                                        String[] bData = allBookmarks.get(b).split(BACKUP_SEPARATOR, -1);
                                        String txt = bData[0];
                                        String dateBookmark = bData[1];
                                        ContentValues bmInitialValues = new ContentValues();
                                        bmInitialValues.put(KEY_BMTEXT, txt);
                                        bmInitialValues.put(KEY_BMDATE, dateBookmark);
                                        db.replace(DATABASE_BOOKMARKS, null, bmInitialValues);
                                    }
                                    break;
                                case DATABASE_PHRASES:
                                    for(int p = 0; p < allPhrases.size(); p++) {
                                        //keep trailing empty fields so every backup row has all six parts
                                        String[] pData = allPhrases.get(p).split(BACKUP_SEPARATOR, -1);
                                        // pData[0] is the old _id as text. Writing it back keeps
                                        // phrase ids stable, so getPhrases, updatePhrase and
                                        // deletePhrase reach the same row by the same id after the
                                        // upgrade.
                                        String pId = pData[0];
                                        String pTxt = pData[1];
                                        String pSource = pData[2];
                                        String pTags = pData[3];
                                        String pLastShown = "";
                                        String pFav = "";
                                        // Both branches read tags, last shown and favourite from
                                        // positions 3 to 5. The else branch also sets the source
                                        // to "N/A", matching what the backup stored for that
                                        // version. Example: phrase 7 with text t and tags g backs
                                        // up as "7", t, "N/A", g, time, fav and restores with
                                        // those same six values.
                                        if(version > 31) {
                                            pLastShown = pData[4];
                                            pFav = pData[5];
                                        } else {
                                            pSource = "N/A";
                                            pTags = pData[3];
                                            pLastShown = pData[4];
                                            pFav = pData[5];
                                        }
                                        ContentValues pInitialValues = new ContentValues();
                                        pInitialValues.put(KEY_PHRASE_ID, pId);
                                        pInitialValues.put(KEY_PHRASE_CONTENT, pTxt);
                                        pInitialValues.put(KEY_PHRASE_SOURCE, pSource);
                                        pInitialValues.put(KEY_PHRASE_TAGS, pTags);
                                        pInitialValues.put(KEY_PHRASE_TIMESTAMP, pLastShown);
                                        pInitialValues.put(KEY_PHRASE_FAVOURITE, pFav);
                                        db.replace(DATABASE_PHRASES, null, pInitialValues);
                                    }
                                    break;
                            } //switch tableName
                        } catch (Exception backupE) {
                            // The exception is printed and skipped, and the outer catch is not
                            // reached, so the upgrade still completes with whatever rows were
                            // written.
                            backupE.printStackTrace();
                        }
                    } //RESTORATION TABLES FOR LOOP
                }
                /*end of restoration*/
            } catch (Exception e) {
                // Thrown on, so the helper's upgrade transaction rolls back: the old tables and
                // rows stay, the new version is not recorded and the next open tries again.
                throw new SQLException("Database upgrade failed", e);
            }
        }

        /**
         * Runs on every open, after any create or upgrade work. Foreign-key enforcement is a
         * per-connection SQLite setting, so it is set on each writable open and skipped for
         * read-only connections.
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            if(!db.isReadOnly())
                db.execSQL("PRAGMA foreign_keys=1;");
        }
    }

    /**
     * Reuses the shared connection while it is open; otherwise it asks the helper for a writable
     * one, which is when onCreate or onUpgrade runs. It returns this, so new DBAdapter(ctx).open()
     * chains. It throws SQLException when the file cannot be opened or the upgrade fails.
     */
    public DBAdapter open() throws SQLException {
        if(db == null || !db.isOpen())
            db = DBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Returns false before the first open() and after the shared connection has been closed.
     */
    public boolean isOpen() {
        if(db != null) {
            return db.isOpen();
        }
        return false;
    }

    /**
     * The body is empty, so the shared connection stays open and the next open() reuses it.
     */
    public void close() {
    }

    //WRITE METHODS//---writes new calendar entry to database---//
    public long writeCalendar(String id, String date, String title, String cat, String verses, String text, String dayColor) {
        // Each writer fills ContentValues and calls replace. When the row carries an _id that
        // already exists, SQLite deletes the old row and inserts the new one. The return value is
        // the row id, or -1 on failure.
        ContentValues initialValues = new ContentValues();
        // The id is parsed here, while the other writers pass it as text. A non-numeric id throws
        // NumberFormatException before any database work.
        initialValues.put(KEY_READINGID, Integer.parseInt(id));
        initialValues.put(KEY_READINGDATE, date);
        initialValues.put(KEY_READINGTHEME, title);
        initialValues.put(KEY_READINGCAT, cat);
        initialValues.put(KEY_READINGVERSES, verses);
        initialValues.put(KEY_READINGTEXT, text);
        initialValues.put(KEY_READINGDAYCOLOR, dayColor);
        // Writing an already stored _id overwrites that day's reading instead of adding a second
        // row.
        return db.replace(DATABASE_CALENDAR, null, initialValues);
    }

    //---writes new saved bookmark---//
    public long writeBookmark(String txt, String date) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_BMTEXT, txt);
        initialValues.put(KEY_BMDATE, date);
        return db.replace(DATABASE_BOOKMARKS, null, initialValues);
    }

    //---writes new prayer---//
    public long writePrayer(String id, String title, String content, String category) {
        ContentValues initialValues = new ContentValues();
        // The id goes in as text. The INTEGER PRIMARY KEY column turns numeric text such as "12"
        // into row id 12, so writing the same id again overwrites that prayer.
        initialValues.put(KEY_PRID, id);
        initialValues.put(KEY_PRTITLE, title);
        initialValues.put(KEY_PRCONTENT, content);
        initialValues.put(KEY_PRCATEGORY, category);
        return db.replace(DATABASE_PRAYERS, null, initialValues);
    }

    //---writes new note---//
    public long writeNote(String vers, String noteContent, String notedate, String simpleVerse) {
        // No _id is given, so each call adds a new note. updateNote is the path that rewrites an
        // existing one.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NOTERVERSES, vers);
        initialValues.put(KEY_NOTECONTENT, noteContent);
        initialValues.put(KEY_NOTEDATE, notedate);
        initialValues.put(KEY_NOTESIMPLEVERSE, simpleVerse);
        return db.replace(DATABASE_NOTES, null, initialValues);
    }

    //---writes new holy day---//
    public long writeHolyDay(String id, String date, String title) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_HDID, id);
        initialValues.put(KEY_HDDATE, date);
        initialValues.put(KEY_HDTITLE, title);
        return db.replace(DATABASE_HOLYDAYS, null, initialValues);
    }

    //---writes new liturgical season---//
    public long writeSeason(String id, String title, String start, String end, String desc) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SEASID, id);
        initialValues.put(KEY_SEASTITLE, title);
        initialValues.put(KEY_SEASSTART, start);
        initialValues.put(KEY_SEASEND, end);
        initialValues.put(KEY_SEASDESC, desc);
        return db.replace(DATABASE_LITSEASONS, null, initialValues);
    }

    //---writes new mass order activity---//
    public long writeMOActivity(String id, String title, String desc) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ACTID, id);
        initialValues.put(KEY_ACTTITLE, title);
        initialValues.put(KEY_ACTDESC, desc);
        return db.replace(DATABASE_MASSORDER, null, initialValues);
    }

    //---writes new rosary mystery---//
    public long writeRosary(String id, String title, String desc, String days, String cat) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MYSTID, id);
        initialValues.put(KEY_MYSTTITLE, title);
        initialValues.put(KEY_MYSTDESC, desc);
        initialValues.put(KEY_MYSTDAYS, days);
        initialValues.put(KEY_MYSTCAT, cat);
        return db.replace(DATABASE_ROSARY, null, initialValues);
    }

    //---writes new commandment---//
    public long writeCommandment(String id, String title, String desc) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_COMID, id);
        initialValues.put(KEY_COMTITLE, title);
        initialValues.put(KEY_COMDESC, desc);
        return db.replace(DATABASE_COMMANDMENTS, null, initialValues);
    }

    //---writes new sacrament---//
    public long writeSacrament(String id, String title, String content) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SA_ID, id);
        initialValues.put(KEY_SATITLE, title);
        initialValues.put(KEY_SACONTENT, content);
        return db.replace(DATABASE_SACRAMENTS, null, initialValues);
    }


    //---writes new phrase---//
    public long writePhrase(String id, String text, String source, String tags, String timestamp, String favourite) {
        ContentValues initialValues = new ContentValues();
        // TextUtils.isEmpty is true for both null and "". Either one makes a new phrase with an id
        // the database picks, while any other id replaces the phrase with that id.
        if (!TextUtils.isEmpty(id)) { // without an id the database assigns one
            initialValues.put(KEY_PHRASE_ID, id);
        }
        initialValues.put(KEY_PHRASE_CONTENT, text);
        initialValues.put(KEY_PHRASE_SOURCE, source);
        initialValues.put(KEY_PHRASE_TAGS, tags);
        initialValues.put(KEY_PHRASE_TIMESTAMP, timestamp);
        initialValues.put(KEY_PHRASE_FAVOURITE, favourite);
        return db.replace(DATABASE_PHRASES, null, initialValues);
    }

    //---write data to bible---//
    public long writeToBible(String bCat, String bTitle, String bChapter, String bContent) {
        // No id is written, so each call appends a row. Loading the same chapter twice stores it
        // twice unless deleteAllBible ran in between.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_BOOK_CAT, bCat);
        initialValues.put(KEY_BOOK_TITLE, bTitle);
        // The chapter arrives as text but the column is INTEGER, so "10" is stored as 10. getBible
        // by title therefore puts chapter 9 before chapter 10.
        initialValues.put(KEY_BOOK_CHAPTER, bChapter);
        initialValues.put(KEY_BOOK_CONTENT, bContent);
        return db.replace(DATABASE_BIBLE, null, initialValues);
    }

    //GETTING METHODS//---returns calendar entry when date passed---//
    public Cursor getCalendarData(String date) {
        // An empty date returns every calendar row, highest id first. Any other value returns the
        // rows whose date text equals it exactly. A null date throws NullPointerException at
        // equals.
        Cursor mCursor;
        if(!date.equals("")) {
            mCursor = db.query(DATABASE_CALENDAR, null, KEY_READINGDATE + "=?", new String[]{date}, null, null, null);
        } else {
            mCursor = db.query(DATABASE_CALENDAR, null, null, null, null, null, KEY_READINGID + " DESC");
        }
        return mCursor;
    }

    //---get data for date range---//
    public Cursor getCalendarData(String since, String to) {
        // Both bounds are inclusive and compared as text. The range and ordering follow the
        // calendar only when the stored date text sorts like the date, as a zero-padded
        // year-month-day form does.
        String[] parameters = new String[] {since, to};
        return db.query(DATABASE_CALENDAR, new String[] {KEY_READINGID, KEY_READINGDATE, KEY_READINGTHEME, KEY_READINGCAT, KEY_READINGVERSES, KEY_READINGTEXT, KEY_READINGDAYCOLOR}, KEY_READINGDATE + " >= ? AND " + KEY_READINGDATE + " <= ?", parameters, null, null, KEY_READINGDATE);
    }

    //---get all saved bookmarks---//
    public Cursor getBookmarks() {
        // Newest bookmark first, by descending _id.
        return db.query(DATABASE_BOOKMARKS, null, null, null, null, null, KEY_BMID + " DESC");
    }

    //---get all prayers---//
    public Cursor getPrayers() {
        return db.query(DATABASE_PRAYERS, null, null, null, null, null, KEY_PRID + " ASC");
    }

    //---get all notes---//
    public Cursor getNotes(String n_id, String nsVerse) {
        // Picks a single filter. A non-empty n_id wins; otherwise a non-empty nsVerse selects the
        // notes with that simplified verse; otherwise every note comes back, highest id first.
        // Neither argument may be null.
        Cursor cursor;
        if(!n_id.equals(""))
            cursor = db.query(DATABASE_NOTES, null, KEY_NOTEID + "=?", new String[]{n_id}, null, null, null);
        else if(!nsVerse.equals("")) {
            cursor = db.query(DATABASE_NOTES, null, KEY_NOTESIMPLEVERSE + "=?", new String[]{nsVerse}, null, null, null);
        } else
            cursor = db.query(DATABASE_NOTES, null, null, null, null, null, KEY_NOTEID + " DESC");
        return cursor;
    }

    //---get all holy days---//
    public Cursor getHolyDays() {
        // Holy days sort by their date text, and seasons below by their start text, so the order
        // depends on the stored format, as in the calendar range query.
        return db.query(DATABASE_HOLYDAYS, null, null, null, null, null, KEY_HDDATE + " ASC");
    }

    //---get all liturgical seasons---//
    public Cursor getSeasons() {
        return db.query(DATABASE_LITSEASONS, null, null, null, null, null, KEY_SEASSTART + " ASC");
    }

    //---get all mass order activities---//
    public Cursor getMOActivities() {
        // Mass order, rosary, commandments and sacraments come back in id order, which is the
        // order their ids were written.
        return db.query(DATABASE_MASSORDER, null, null, null, null, null, KEY_ACTID + " ASC");
    }

    //---get complete rosary ---//
    public Cursor getRosary() {
        return db.query(DATABASE_ROSARY, null, null, null, null, null, KEY_MYSTID + " ASC");
    }

    //---get all commandments---//
    public Cursor getCommandments() {
        return db.query(DATABASE_COMMANDMENTS, null, null, null, null, null, KEY_COMID + " ASC");
    }

    //---get all sacraments---//
    public Cursor getSacraments() {
        return db.query(DATABASE_SACRAMENTS, null, null, null, null, null, KEY_SA_ID + " ASC");
    }

    //---get all inspirational phrases---//
    public Cursor getPhrases(long phraseId) {
        Cursor cursor = null;
        // An id of 0 returns every phrase, ordered by last-shown text ascending. Any other id
        // selects that one phrase. The quoted number still matches the integer key, because SQLite
        // applies numeric affinity to a text operand compared with an INTEGER column.
        if(phraseId != 0) {
            cursor = db.query(DATABASE_PHRASES, null, KEY_PHRASE_ID + "=" + "'" + phraseId + "'", null, null, null, null);
        } else {
            cursor = db.query(DATABASE_PHRASES, null, null, null, null, null, KEY_PHRASE_TIMESTAMP + " ASC");
        }
        return cursor;
    }

    //---get data from bible---//
    public Cursor getBible(String indexType, String value) {
        Cursor cursor = null;
        // indexType names a column. bkCategory returns a whole category in insertion order, and
        // bkTitle returns one book ordered by chapter.
        switch (indexType) {
            case KEY_BOOK_CAT:
                cursor = db.query(DATABASE_BIBLE, null, KEY_BOOK_CAT + "=?", new String[]{String.valueOf(value)}, null, null, KEY_BOOK_ID + " ASC");
                break;
            case KEY_BOOK_TITLE:
                cursor = db.query(DATABASE_BIBLE, null, KEY_BOOK_TITLE + "=?", new String[]{String.valueOf(value)}, null, null, KEY_BOOK_CHAPTER + " ASC");
                break;
            default:
                // Any other indexType returns at most the first row by id, through the LIMIT
                // clause appended to the ORDER BY text.
                cursor = db.query(DATABASE_BIBLE, null, null, null, null, null, KEY_BOOK_ID + " ASC LIMIT 0, 1");
        }
        return cursor;
    }

    //---get data from bible (with title and chapter)---//
    public Cursor getBibleTitleChapter(String bibTitle, String bibChapter) {
        // Both values are bound, so a title containing quotes needs no escaping. The chapter text
        // meets the INTEGER column with numeric affinity, so "3" matches chapter 3. Rows come back
        // in insertion order.
        String sqlQuery = "SELECT * FROM " + DATABASE_BIBLE + " WHERE " + KEY_BOOK_TITLE + "=? AND " + KEY_BOOK_CHAPTER + "=? ORDER BY " + KEY_BOOK_ID + " ASC";
        return db.rawQuery(sqlQuery, new String[]{String.valueOf(bibTitle), String.valueOf(bibChapter)});
    }

    //UPDATE METHODS//---updates a note---//
    public long updateNote(String id, String vers, String noteContent, String notedate, String nSimpleVerse) {
        // Putting the given _id makes replace delete the note with that id and insert the new
        // values under the same id. An id with no note behind it inserts a new note with that id.
        // The return value is the row id, or -1 on failure.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NOTEID, id);
        initialValues.put(KEY_NOTERVERSES, vers);
        initialValues.put(KEY_NOTECONTENT, noteContent);
        initialValues.put(KEY_NOTEDATE, notedate);
        initialValues.put(KEY_NOTESIMPLEVERSE, nSimpleVerse);
        return db.replace(DATABASE_NOTES, null, initialValues);
    }

    //---updates inspirational phrase---//
    public boolean updatePhrase(String phraseDbField, String phraseId, String argument) {
        ContentValues values = new ContentValues();
        // phraseDbField is used as the column name exactly as given, so it must be one of the
        // KEY_PHRASE_* names; an unknown column makes the update throw.
        values.put(phraseDbField, argument);
        String sqlClause = KEY_PHRASE_ID + " = ?";
        // Returns true when at least one row changed and false when no phrase has that id.
        return db.update(DATABASE_PHRASES, values, sqlClause, new String[]{String.valueOf(phraseId)}) > 0;
    }

    //DELETE METHODS//
    //---deletes individual saved bookmark---//
    public boolean deleteBookmark(long bookmarkID) {
        // The id is a long, so the clause is a plain number comparison. Returns true when a row
        // was removed and false when no row had that id.
        return db.delete(DATABASE_BOOKMARKS, KEY_BMID + "=" + bookmarkID, null) > 0;
    }

    //---deletes inspirational phrase---//
    public boolean deletePhrase(long phraseID) {
        return db.delete(DATABASE_PHRASES, KEY_PHRASE_ID + "=" + phraseID, null) > 0;
    }

    //---deletes note---//
    public boolean deleteNote(long noteID) {
        return db.delete(DATABASE_NOTES, KEY_NOTEID + "=" + noteID, null) > 0;
    }

    //---deletes all entries in calendar---//
    public void deleteAllCalendar() {
        // The calendar and mass-order clears let a database exception reach the caller. The other
        // clear-all methods catch it, print it and return normally.
        Log.w("DB", "Deleting all calendar entries");
        db.delete(DATABASE_CALENDAR, null, null);
    }

    //---deletes all entries in liturgical seasons---//
    public void deleteAllSeasons() {
        try {
            // Deletes every row without dropping the table. AUTOINCREMENT keeps counting, so ids
            // written without an explicit value continue above the old ones.
            db.delete(DATABASE_LITSEASONS, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---deletes all entries in prayers---//
    public void deleteAllPrayers() {
        try {
            db.delete(DATABASE_PRAYERS, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---deletes all entries in holy days---//
    public void deleteAllHolyDays() {
        try {
            db.delete(DATABASE_HOLYDAYS, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---deletes all entries in mass order---//
    public void deleteAllMassOrder() {
        db.delete(DATABASE_MASSORDER, null, null);
    }

    //---deletes all entries in rosary---//
    public void deleteAllRosary() {
        try {
            db.delete(DATABASE_ROSARY, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---deletes all entries in commandments---//
    public void deleteAllCommandments() {
        try {
            db.delete(DATABASE_COMMANDMENTS, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---deletes all entries in sacraments---//
    public void deleteAllSacraments() {
        try {
            db.delete(DATABASE_SACRAMENTS, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---deletes all entries in phrases---//
    public void deleteAllPhrases() {
        try {
            db.delete(DATABASE_PHRASES, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---deletes all entries in bible---//
    public void deleteAllBible() {
        try {
            db.delete(DATABASE_BIBLE, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //OTHER METHODS
    //---search entries in calendar---//
    public Cursor searchData(String keyword) {
        // The keyword is wrapped in %, so it matches anywhere in the field. A % or _ inside the
        // keyword acts as a wildcard, an empty keyword matches every row, and SQLite's LIKE
        // ignores case only for ASCII letters. A match in any one of the four columns is enough.
        String pattern = "%" + keyword + "%";
        return db.query(DATABASE_CALENDAR, new String[]{KEY_READINGID, KEY_READINGDATE,
                        KEY_READINGTHEME, KEY_READINGCAT, KEY_READINGVERSES, KEY_READINGTEXT, KEY_READINGDAYCOLOR},
                KEY_READINGTEXT + " LIKE ? OR "
                        + KEY_READINGVERSES + " LIKE ? OR "
                        + KEY_READINGTHEME + " LIKE ? "
                        + " OR " + KEY_READINGCAT + " LIKE ?"
                , new String[]{pattern, pattern, pattern, pattern}, null, null, null);
    }

    //---search entries in the given table---//
    public Cursor searchGenData(String searchType, String keyword) {
        // Stays null when searchType is none of the listed table names, so callers must check
        // before using the cursor.
        Cursor mCursor = null;
        String pattern = "%" + keyword + "%";
        // A null searchType throws NullPointerException, as any switch on a String does.
        switch (searchType) {
            case DATABASE_COMMANDMENTS:
                mCursor = db.query(DATABASE_COMMANDMENTS, new String[]{KEY_COMID, KEY_COMTITLE, KEY_COMDESC},
                        KEY_COMTITLE + " LIKE ? OR "
                                + KEY_COMDESC + " LIKE ?", new String[]{pattern, pattern}, null, null, null);
                break;
            case DATABASE_SACRAMENTS:
                mCursor = db.query(DATABASE_SACRAMENTS, new String[]{KEY_SA_ID, KEY_SATITLE, KEY_SACONTENT},
                        KEY_SATITLE + " LIKE ? OR "
                                + KEY_SACONTENT + " LIKE ?", new String[]{pattern, pattern}, null, null, null);
                break;
            // Mass order, holy days and bookmarks match on a single column. The other tables match
            // on two or three text columns joined by OR.
            case DATABASE_MASSORDER:
                mCursor = db.query(DATABASE_MASSORDER, new String[]{KEY_ACTID, KEY_ACTTITLE, KEY_ACTDESC},
                        KEY_ACTTITLE + " LIKE ?", new String[]{pattern}, null, null, null);
                break;
            case DATABASE_ROSARY:
                mCursor = db.query(DATABASE_ROSARY, new String[]{KEY_MYSTID, KEY_MYSTTITLE, KEY_MYSTDESC, KEY_MYSTDAYS, KEY_MYSTCAT},
                        KEY_MYSTTITLE + " LIKE ? OR "
                                + KEY_MYSTDESC + " LIKE ? OR "
                                + KEY_MYSTCAT + " LIKE ?", new String[]{pattern, pattern, pattern}, null, null, null);
                break;
            case DATABASE_HOLYDAYS:
                mCursor = db.query(DATABASE_HOLYDAYS, new String[]{KEY_HDID, KEY_HDDATE, KEY_HDTITLE}, KEY_HDTITLE + " LIKE ?", new String[]{pattern}, null, null, null);
                break;
            case DATABASE_LITSEASONS:
                mCursor = db.query(DATABASE_LITSEASONS, new String[]{KEY_SEASID, KEY_SEASTITLE, KEY_SEASSTART, KEY_SEASEND, KEY_SEASDESC},
                        KEY_SEASTITLE + " LIKE ? OR "
                                + KEY_SEASDESC + " LIKE ?", new String[]{pattern, pattern}, null, null, null);
                break;
            case DATABASE_PRAYERS:
                mCursor = db.query(DATABASE_PRAYERS, new String[]{KEY_PRID, KEY_PRTITLE, KEY_PRCONTENT, KEY_PRCATEGORY},
                        KEY_PRTITLE + " LIKE ? OR "
                                + KEY_PRCONTENT + " LIKE ? OR "
                                + KEY_PRCATEGORY + " LIKE ?", new String[]{pattern, pattern, pattern}, null, null, null);
                break;
            case DATABASE_BOOKMARKS:
                mCursor = db.query(DATABASE_BOOKMARKS, new String[]{KEY_BMID, KEY_BMTEXT, KEY_BMDATE},
                        KEY_BMTEXT + " LIKE ?", new String[]{pattern}, null, null, null);
                break;
            case DATABASE_PHRASES:
                // A null projection returns every column, so phrase and Bible results include all
                // of their fields, while the other branches name theirs.
                mCursor = db.query(DATABASE_PHRASES, null,
                        KEY_PHRASE_CONTENT + " LIKE ? OR "
                                + KEY_PHRASE_SOURCE + " LIKE ?", new String[]{pattern, pattern}, null, null, null);
                break;
            // Matches either the book title or the chapter text, so a common word can return many
            // chapters, each one a full row with its content.
            case DATABASE_BIBLE:
                mCursor = db.query(DATABASE_BIBLE, null,
                        KEY_BOOK_TITLE + " LIKE ? OR "
                                + KEY_BOOK_CONTENT + " LIKE ?", new String[]{pattern, pattern}, null, null, null);
        }
        return mCursor;
    }
}
