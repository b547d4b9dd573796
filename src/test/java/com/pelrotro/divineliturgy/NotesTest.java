/*
 * Robolectric tests that drive the notes feature through the main activity and check the app's
 * database upgrade from version 30. The first test writes a note on today's Gospel reading,
 * reopens it to edit it, adds a note from the notes list, then shares and deletes the reading's
 * note. It reads each result from toasts, views and the notes list rows. The upgrade tests build a
 * version-30 database file with olderDatabase and close it, and only then let db() open it through
 * the app, so the app's own upgrade runs on that file.
 */
package com.pelrotro.divineliturgy;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.ui.Fragment_SingleView;
import com.pelrotro.divineliturgy.utils.DBAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 12: notes on a reading and from the notes list: add, edit, save, share, delete. */
public class NotesTest extends UserSteps {

    @Test
    public void notesAreWrittenOnAReadingAndFromTheMenuThenSharedAndDeleted() throws Exception {
        Activity_Main main = startApp();
        drawer(main, 10);
        // Before any note exists, opening this drawer entry gives a toast rather than a list.
        assertTrue(ShadowToast.showedToast("You have not saved any notes yet"));

        drawer(main, 0);
        openTodaysGospelNote(main);
        // The note's title is today's date from today(0), a space and the reading's reference.
        assertEquals(today(0) + " John 3:16-18", text(main, R.id.noteTitle));
        menu(main, R.id.saveNote);
        // Saving with an empty content box is refused with a toast.
        assertTrue(ShadowToast.showedToast("No content to save"));
        type(main, R.id.noteContent, "First thoughts");
        menu(main, R.id.saveNote);
        assertTrue(ShadowToast.showedToast("Saved"));
        // Saving keeps the reading's single view in the content frame instead of leaving it.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_SingleView);

        main.onBackPressed();
        idle();
        openTodaysGospelNote(main); // the same reading: its note opens for editing
        assertEquals("First thoughts", text(main, R.id.noteContent));
        // This save replaces the first text, so the list below holds a single note for this
        // reading.
        type(main, R.id.noteContent, "Second thoughts");
        menu(main, R.id.saveNote);

        drawer(main, 10);
        menu(main, R.id.addNote);
        type(main, R.id.noteContent, "A note of my own");
        menu(main, R.id.saveNote);
        ListView notes = main.findViewById(R.id.notesList);
        List<String> rows = noteTexts(notes);
        // The note added from the list has no reading, so its title is today's date ending in "
        // (Time)"; it was added last and is listed first.
        assertTrue(rows.get(0).startsWith(today(0)) && rows.get(0).endsWith(" (Time)"));
        // Each row gives its title and then its text, so these entries are the own note's text,
        // the reading note's title and the reading note's text.
        assertEquals(asList("A note of my own", today(0) + " John 3:16-18", "Second thoughts"), rows.subList(1, 4));

        // getView with a null convertView builds a fresh row for position 1, the reading's note,
        // and clicking that row opens the note.
        notes.getAdapter().getView(1, null, notes).performClick();
        idle();
        menu(main, R.id.shareNote);
        // The shared text names the reference without the date, puts the content on a new line and
        // ends with the app's sign-off.
        assertEquals("My notes on John 3:16-18:\nSecond thoughts via Divine Liturgy", sharedText(main));
        menu(main, R.id.deleteNote);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Delete asks for confirmation, and the note is removed only through the positive button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the note written from the list remains, with the same title as before.
        assertEquals(asList(rows.get(0), "A note of my own"), noteTexts(main.findViewById(R.id.notesList)));
    }

    @Test
    public void anUpgradeKeepsNotesBookmarksAndPhrasesWhoseTextHoldsAHashOrAnEmptyField() {
        SQLiteDatabase old = olderDatabase("CREATE TABLE phrases (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " phText TEXT NOT NULL, phTags TEXT NOT NULL, phLastShownTime TEXT NOT NULL, phFavourite TEXT NOT NULL)");
        // Hashes inside text, and a reference that starts with a space, must come through the
        // upgrade unchanged.
        old.execSQL("INSERT INTO notes VALUES (1, ' John 3:16-18', 'Psalm #23, then this', '2026-01-02', '#John#3:16-18')");
        // Bookmark 1 has an empty date, which must survive as an empty string rather than be
        // dropped.
        old.execSQL("INSERT INTO bookmarks VALUES (1, 'Prayer to Mary', ''), (2, 'Reading #2', '2026-01-03')");
        // The older phrases table has no source column.
        old.execSQL("INSERT INTO phrases VALUES (7, 'Love #1', 'Bible#faith', '1700000000', '1')");
        old.close();

        DBAdapter db = db(); // the app's first open upgrades it
        // getNotes is queried by the stored verse key, hashes included, and finds the row.
        assertEquals(asList(" John 3:16-18|Psalm #23, then this|2026-01-02|#John#3:16-18"),
                values(db.getNotes("", "#John#3:16-18")));
        // Bookmark 2 comes before bookmark 1, and the empty date shows as nothing after the final
        // bar.
        assertEquals(asList("Reading #2|2026-01-03", "Prayer to Mary|"), values(db.getBookmarks()));
        // The upgrade fills the new source column with N/A for a row that had none.
        assertEquals(asList("Love #1|N/A|Bible#faith|1700000000|1"), values(db.getPhrases(7L)));
    }

    @Test
    public void aFailedUpgradeKeepsTheOlderDatabaseForTheNextOpen() {
        // With only a text column in the phrases table, the upgrade cannot complete and db()
        // throws.
        SQLiteDatabase old = olderDatabase("CREATE TABLE phrases (_id INTEGER PRIMARY KEY AUTOINCREMENT, phText TEXT NOT NULL)");
        old.execSQL("INSERT INTO phrases VALUES (7, 'Love')");
        old.close();

        assertThrows(SQLException.class, UserSteps::db);
        // The file is opened directly and read-only, so it is checked without any new upgrade
        // attempt; version 30 shows the failed upgrade left the version unchanged.
        old = SQLiteDatabase.openDatabase(database().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(30, old.getVersion());
        old.close();
    }

    private static File database() {
        return RuntimeEnvironment.getApplication().getDatabasePath("divineliturgy");
    }

    /** The app's database file as version 30 left it: bookmarks, notes and the given phrases table. */
    private static SQLiteDatabase olderDatabase(String phrasesTable) {
        // openOrCreateDatabase does not create missing folders, so the database folder is made
        // first.
        database().getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(database(), null);
        old.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, bmText TEXT NOT NULL, bmDate TEXT NOT NULL)");
        old.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, noteVerses TEXT NOT NULL,"
                + " noteContent TEXT NOT NULL, noteDate TEXT NOT NULL, noteSVerse TEXT NOT NULL)");
        old.execSQL(phrasesTable);
        // User version 30 makes the app's first open treat this file as older and run its upgrade.
        old.setVersion(30);
        // The caller owns the open handle and must close it before the app opens the same file.
        return old;
    }

    /** Each row's columns after _id, joined by '|'. */
    private static List<String> values(Cursor rows) {
        List<String> out = new ArrayList<>();
        while (rows.moveToNext()) {
            // Column 0 is _id and is skipped; a null in a later column is appended as the text
            // null.
            StringBuilder row = new StringBuilder(rows.getString(1));
            for (int i = 2; i < rows.getColumnCount(); i++) {
                row.append('|').append(rows.getString(i));
            }
            out.add(row.toString());
        }
        // The cursor is closed here, so each call needs a fresh cursor.
        rows.close();
        return out;
    }

    private static void openTodaysGospelNote(Activity_Main main) {
        ListView readings = main.findViewById(R.id.calendarList);
        // Clicks the first calendar row, which the test expects to be today's Gospel, then opens
        // that reading's note from the menu.
        readings.getAdapter().getView(0, null, readings).performClick();
        idle();
        menu(main, R.id.note);
    }

    /** Each note's title and text. */
    private static List<String> noteTexts(ListView notes) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < notes.getAdapter().getCount(); i++) {
            // getView without a convertView builds every row, including rows the ListView has not
            // laid out.
            out.addAll(texts(notes.getAdapter().getView(i, null, notes)));
        }
        return out;
    }
}
