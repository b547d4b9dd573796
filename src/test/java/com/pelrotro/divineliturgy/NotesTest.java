package com.pelrotro.divineliturgy;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.ui.Fragment_SingleView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 12: notes on a reading and from the notes list: add, edit, save, share, delete. */
public class NotesTest extends UserSteps {

    @Test
    public void notesAreWrittenOnAReadingAndFromTheMenuThenSharedAndDeleted() throws Exception {
        Activity_Main main = startApp();
        drawer(main, 10);
        assertTrue(ShadowToast.showedToast("You have not saved any notes yet"));

        drawer(main, 0);
        openTodaysGospelNote(main);
        assertEquals(today(0) + " John 3:16-18", text(main, R.id.noteTitle));
        menu(main, R.id.saveNote);
        assertTrue(ShadowToast.showedToast("No content to save"));
        type(main, R.id.noteContent, "First thoughts");
        menu(main, R.id.saveNote);
        assertTrue(ShadowToast.showedToast("Saved"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_SingleView);

        main.onBackPressed();
        idle();
        openTodaysGospelNote(main); // the same reading: its note opens for editing
        assertEquals("First thoughts", text(main, R.id.noteContent));
        type(main, R.id.noteContent, "Second thoughts");
        menu(main, R.id.saveNote);

        drawer(main, 10);
        menu(main, R.id.addNote);
        type(main, R.id.noteContent, "A note of my own");
        menu(main, R.id.saveNote);
        ListView notes = main.findViewById(R.id.notesList);
        List<String> rows = noteTexts(notes);
        assertTrue(rows.get(0).startsWith(today(0)) && rows.get(0).endsWith(" (Time)"));
        assertEquals(asList("A note of my own", today(0) + " John 3:16-18", "Second thoughts"), rows.subList(1, 4));

        notes.getAdapter().getView(1, null, notes).performClick();
        idle();
        menu(main, R.id.shareNote);
        assertEquals("My notes on John 3:16-18:\nSecond thoughts via Divine Liturgy", sharedText(main));
        menu(main, R.id.deleteNote);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(asList(rows.get(0), "A note of my own"), noteTexts(main.findViewById(R.id.notesList)));
    }

    private static void openTodaysGospelNote(Activity_Main main) {
        ListView readings = main.findViewById(R.id.calendarList);
        readings.getAdapter().getView(0, null, readings).performClick();
        idle();
        menu(main, R.id.note);
    }

    /** Each note's title and text. */
    private static List<String> noteTexts(ListView notes) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < notes.getAdapter().getCount(); i++) {
            out.addAll(texts(notes.getAdapter().getView(i, null, notes)));
        }
        return out;
    }
}
