/*
 * Tests the detail view of a single item and the actions in its menu. The first test opens a
 * reading from today's list and then bookmarks it, shares it and writes a note on it, reading back
 * what each action stored through db() or put in the share Intent. The second test seeds a
 * bookmark, opens it from the drawer's bookmarks list and deletes it after confirming the alert.
 */
package com.pelrotro.divineliturgy;

import static com.pelrotro.divineliturgy.DailyReadingsTest.row;
import static com.pelrotro.divineliturgy.DailyReadingsTest.text;
import static com.pelrotro.divineliturgy.DataSetupTest.first;
import static com.pelrotro.divineliturgy.LiveCalendarTest.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.ui.Fragment_NoteView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 8: an item's detail (Fragment_SingleView) and its actions. */
public class SingleViewTest extends CalendarTestBase {

    @Test
    public void aReadingsDetailIsBookmarkedSharedAndNoted() throws Exception {
        writeDay(9001, today(), "Detail theme", "Green");
        Activity_Main main = startMain("en");
        // Row 1 of today's list is the Psalm reading, as the bookmark text below shows.
        row(main, 1).performClick();
        idle();
        // Opening a detail adds one view to the ad space.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.adSpace)).getChildCount());

        shadowOf(main).clickMenuItem(R.id.favourite);
        assertTrue(ShadowToast.showedToast("Saved"));
        // A bookmark stores the reading's title, then " \n \n", then its text.
        assertEquals("Psalm-Verses 9002 \n \nPsalm text of Detail theme", first(db().getBookmarks(), "bmText"));

        shadowOf(main).clickMenuItem(R.id.Share);
        // The share starts a chooser, and the Intent actually shared sits in the chooser's
        // EXTRA_INTENT.
        Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Unlike the bookmark, the shared text joins title and body with single spaces and ends
        // with " via Divine Liturgy".
        assertEquals("Psalm-Verses 9002 Psalm text of Detail theme via Divine Liturgy", shared.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(main).clickMenuItem(R.id.note);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_NoteView);
        // The note title is the day's date followed by the reading's verse label. The note is
        // stored under the key "Verses#9002", which getNotes is queried with below.
        assertEquals(today() + " Verses 9002", text(main, R.id.noteTitle));
        ((EditText) main.findViewById(R.id.noteContent)).setText("Read it twice");
        shadowOf(main).clickMenuItem(R.id.saveNote);
        assertEquals("Read it twice", first(db().getNotes("", "Verses#9002"), "noteContent"));
    }

    @Test
    public void aBookmarkIsDeletedFromItsDetail() throws Exception {
        writeDay(9001, today(), "Detail theme", "Green");
        db().writeBookmark("Kept words", today());
        Activity_Main main = startMain("en");
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Drawer position 9 opens the bookmarks list, whose first row is the bookmark written
        // above.
        drawer.performItemClick(null, 9, 0);
        idle();
        ((RecyclerView) main.findViewById(R.id.genList)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals("Kept words", text(main, R.id.contentView));

        shadowOf(main).clickMenuItem(R.id.delete);
        // Deleting asks for confirmation first; only the positive button removes the row from the
        // database.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowToast.showedToast("Deleted"));
        assertEquals(0, db().getBookmarks().getCount());
    }
}
