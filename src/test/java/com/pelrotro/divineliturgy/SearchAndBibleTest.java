/*
 * Robolectric tests for searching the open list and for the Bible screen. The Bible tests cover
 * the download on first use, browsing by testament, book and chapter, saving a verse as a phrase,
 * and Bible search. The Bible loads in the background, so each step waits on the content text with
 * waitFor and then calls settle, which idles the main looper until the progress bar is gone. The
 * third test stores one Old Testament chapter and points the server URL system property at an
 * unreachable port so a download fails. It then checks that the installed text survives and that
 * the missing testament is offered again.
 */
package com.pelrotro.divineliturgy;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.utils.Common;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Jobs 10 and 11: search in a list, the Bible (download, browsing, a saved verse, Bible search). */
public class SearchAndBibleTest extends UserSteps {

    @Test
    public void listSearchFindsRowsOfTheOpenListAndOpensThem() throws Exception {
        Activity_Main main = startApp();
        drawer(main, 6);
        menu(main, R.id.Search);
        RecyclerView results = main.findViewById(R.id.genSearchList);

        main.findViewById(R.id.searchItem).performClick(); // nothing typed: no search
        idle();
        // An empty term gives no toast at all.
        assertNull(ShadowToast.getLatestToast());
        type(main, R.id.termTxt, "neighbour");
        search(main, results);
        // Only the three commandments that mention neighbour match.
        assertEquals(asList("Eighth Commandment", "Ninth Commandment", "Tenth Commandment"), rows(results));
        type(main, R.id.termTxt, "grace");
        search(main, results);
        assertTrue(ShadowToast.showedToast("No results")); // only prayers speak of grace
        assertEquals(asList(), rows(results)); // and the neighbour rows are gone

        type(main, R.id.termTxt, "neighbour");
        search(main, results);
        // Tapping the second row opens that commandment with its title and full text.
        tapRow(results, 1);
        assertEquals("Ninth Commandment", text(main, R.id.topTitle));
        assertEquals("You shall not desire your neighbour's wife.", text(main, R.id.contentView));
    }

    @Test
    public void bibleIsDownloadedBrowsedSearchedAndAVerseSavedAsAPhrase() throws Exception {
        Activity_Main main = startApp();
        drawer(main, 8);
        // With no stored Bible, opening it asks for a download first.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The Bible has to be downloaded once before you can read it. Download it now?",
                shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView content = main.findViewById(R.id.contentSpace);
        AppTestSupport.waitFor(() -> content.getText().length() > 0);
        settle(main);
        // The download ends with a Saved toast.
        assertTrue(ShadowToast.showedToast("Saved"));
        Spinner books = main.findViewById(R.id.bookPicker);
        Spinner chapters = main.findViewById(R.id.chapterPicker);
        // The Old Testament is shown first, with 46 books, and opens on Genesis 1.
        assertEquals(46, books.getCount());
        assertEquals("1: Genesis 1:1 sample verse.\n", content.getText().toString());

        main.findViewById(R.id.radioNewTestament).performClick();
        AppTestSupport.waitFor(() -> content.getText().toString().startsWith("1: Matthew 1:1"));
        settle(main);
        // Switching testament reloads the book picker with 27 books.
        assertEquals(27, books.getCount());
        main.findViewById(R.id.radioOldTestament).performClick();
        AppTestSupport.waitFor(() -> content.getText().toString().startsWith("1: Genesis 1:1"));
        settle(main);
        books.setSelection(indexOf(books, "Song of Songs"));
        AppTestSupport.waitFor(() -> content.getText().toString().startsWith("1: Song of Songs 1:1"));
        settle(main);
        assertEquals(8, chapters.getCount());
        // Position 1 is chapter 2.
        chapters.setSelection(1);
        AppTestSupport.waitFor(() -> content.getText().toString().startsWith("1: Song of Songs 2:1"));
        // Song of Songs is read as HTML (MyTagHandler): its line breaks fold into spaces.
        assertEquals("1: Song of Songs 2:1 sample verse. ", content.getText().toString());

        settle(main);
        main.findViewById(R.id.saveVerse).performClick();
        idle();
        Dialog save = ShadowDialog.getLatestDialog();
        // The save dialog is filled from the current book and chapter, with verse 1 chosen.
        assertEquals(asList("Save a verse", "Song of Songs", "2", "1", "Save"), texts(save.getWindow().getDecorView()));
        save.findViewById(R.id.submitView).performClick();
        // The saved verse is listed as its text, a dash and its reference.
        drawer(main, 11);
        assertEquals(asList("Song of Songs 2:1 sample verse. - Song of Songs 2:1"),
                rows(main.findViewById(R.id.genList)));

        drawer(main, 8);
        menu(main, R.id.Search);
        RecyclerView results = main.findViewById(R.id.genSearchList);
        type(main, R.id.termTxt, "Ruth 2:1");
        search(main, results);
        // A reference search returns the chapter as the row title, then the matching verse.
        assertEquals(asList("Ruth 2 | 1: Ruth 2:1 sample verse.\n"), rows(results));
        tapRow(results, 0);
        assertEquals("Ruth 2", text(main, R.id.topTitle));
        // The result opens the chapter on the single view, and trim drops the trailing line break.
        assertEquals("1: Ruth 2:1 sample verse.", text(main, R.id.contentView).trim());
    }

    @Test
    public void anInstalledBibleOutlivesAFailedDownloadAndAMissingTestamentIsOffered() throws Exception {
        // The chapter is stored as a JSON object that maps each verse number to its text.
        db().writeToBible("OT", "Genesis", "1", "{\"1\":\"In the beginning.\"}"); // no New Testament
        Activity_Main main = startApp();
        drawer(main, 8);
        TextView content = main.findViewById(R.id.contentSpace);
        AppTestSupport.waitFor(() -> content.getText().length() > 0);
        settle(main);
        // Because an Old Testament is stored, opening the Bible shows no download prompt.
        assertEquals(0, downloadPrompts());

        // the user opens the Bible search and comes back, then asks for the Bible again
        menu(main, R.id.Search);
        main.onBackPressed();
        settle(main);
        // Refresh offers the download again even though a Bible is installed.
        menu(main, R.id.Refresh);
        assertEquals(1, downloadPrompts());
        String server = Common.getServerUrl();
        // The previous URL is read first and put back in the finally block, so later tests reach
        // the usual server.
        System.setProperty("divineliturgy.serverUrl", "http://127.0.0.1:9/"); // the download fails
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppTestSupport.waitFor(() -> ShadowToast.showedToast("Please retry"));
        } finally {
            System.setProperty("divineliturgy.serverUrl", server);
        }
        drawer(main, 8);
        TextView reopened = main.findViewById(R.id.contentSpace);
        AppTestSupport.waitFor(() -> reopened.getText().length() > 0);
        // The failed download left the stored chapter in place.
        assertEquals("1: In the beginning.\n", reopened.getText().toString());
        settle(main);

        main.findViewById(R.id.radioNewTestament).performClick();
        AppTestSupport.waitFor(() -> downloadPrompts() == 2);
        // Asking for the missing New Testament shows a toast and a second download prompt.
        assertTrue(ShadowToast.showedToast("No data available"));
    }

    private static long downloadPrompts() {
        // Dismissed dialogs stay in getShownDialogs, so the count includes every earlier prompt.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).startsWith("The Bible has to be downloaded")).count();
    }

    private static void search(Activity_Main main, RecyclerView results) throws Exception {
        // Earlier toasts are cleared so that showedToast sees only what this search raises.
        ShadowToast.reset();
        main.findViewById(R.id.searchItem).performClick();
        // The results arrive in the background, so this waits until the results list is visible.
        AppTestSupport.waitFor(() -> results.getVisibility() == View.VISIBLE);
    }

    /** Waits until the Bible's loads, and those its pickers start when laid out, are over. */
    private static void settle(Activity_Main main) throws Exception {
        // Three rounds, each advancing the looper by 100 ms and waiting for the progress bar to
        // hide, also catch a load that starts another one through a picker.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            AppTestSupport.waitFor(() -> main.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        }
    }

    private static int indexOf(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared with equals, so they must be the book names as strings; a name
            // that is not found gives -1.
            if (item.equals(spinner.getItemAtPosition(i))) {
                return i;
            }
        }
        return -1;
    }
}
