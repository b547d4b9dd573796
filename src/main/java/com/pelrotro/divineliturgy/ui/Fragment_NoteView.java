/*
 * Shows one note for reading or editing and keeps the note's state in static fields, which the
 * static save, share and delete actions use. When the view is created, it reads the bundle stored
 * under "noteviewdata" in Activity_Main. An origin of "singleview" gives a position into
 * Common.preloadedCalObjects, and that item's title yields the verse reference used to look up a
 * stored note. An origin of "notes" gives a note id that is looked up directly. If neither key is
 * set, a blank note dated now is shown. A matching row sets dataMode to "edit"; otherwise it is
 * "add". saveNote, shareItem and deleteNote rely on the fields onCreateView fills, and save and
 * delete also refresh the Fragment_Notes list and call onBackPressed.
 */
package com.pelrotro.divineliturgy.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.utils.Common;
import com.pelrotro.divineliturgy.utils.DBAdapter;
import com.pelrotro.divineliturgy.utils.DataObject;

public class Fragment_NoteView extends Fragment {
    // declarations
    private static String TAG = "NOTEVIEW FRAG";
    /**
     * The hosting activity, used as the context for the database adapter and toasts, and cast to
     * AppCompatActivity in onStart to refresh the menu.
     */
    private Context appContext;
    /**
     * The toolbar title saved in onStart and put back in onStop, so closing the note restores the
     * previous screen's title.
     */
    CharSequence previousTitle;
    TextView titleView;
    /**
     * Static so the static save and delete methods can reach it; a new DBAdapter replaces it on
     * every onCreateView, and each use opens and closes it around its queries.
     */
    static DBAdapter db;
    /**
     * Either "add" or "edit". saveNote calls writeNote for "add" and updateNote for "edit", and
     * shows an error toast for any other value.
     */
    private static String dataMode = "add";
    /**
     * Shared note state. A noteId of "0" marks a note not yet stored, which deleteNote treats as
     * nothing to delete. noteRVerses is the verse text the note is keyed by, and itemPosition is
     * an index string into Common.preloadedCalObjects.
     */
    public static String noteId = "0", noteRVerses = "", noteDate = "", noteContent = "", titleText = "", dateText = "", itemPosition = "";
    /**
     * The note id from the "notes" origin; when it is non-empty and itemPosition is empty, the
     * note is loaded by this id.
     */
    public static String itemIdentity = "";
    /**
     * Static so saveNote can read the typed text; while it is null, saveNote skips the save step
     * entirely.
     */
    private static EditText contentView;

    // life cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View noteViewLayout = inflater.inflate(R.layout.fragment_noteview,
                container, false);

        appContext = getActivity();
        db = new DBAdapter(appContext);

        // defaults
        noteId = "0";
        // These fields are static, so without this reset a note opened earlier would carry its
        // verses and content into this one.
        noteRVerses = "";
        noteDate = "";
        noteContent = "";
        titleText = "";

        titleView = noteViewLayout.findViewById(R.id.noteTitle);
        titleView.setVisibility(View.VISIBLE);

        contentView = noteViewLayout
                .findViewById(R.id.noteContent);

        // set correct font
        if (Common.myFont != null) {
            titleView.setTypeface(Common.myFont);
            contentView.setTypeface(Common.myFont);
        }

        // Any exception while reading the bundle or the database falls back to add mode and leaves
        // whatever text the views already hold.
        try {
            Bundle bundle = Activity_Main
                    .getBundleData("noteviewdata");
            Log.w(TAG, "Saved note view data: " + bundle);
            if (bundle != null) {
                // The origin decides which key is read: "singleview" supplies "itemposition" and
                // "notes" supplies "itemid". The other key is cleared so only one lookup branch
                // below can run.
                String origin = bundle.getString("origin");
                if (origin != null && origin.equals("singleview")) {
                    itemPosition = bundle.getString("itemposition");
                    itemIdentity = "";
                } else if (origin != null && origin.equals("notes")) {
                    itemIdentity = bundle.getString("itemid");
                    itemPosition = "";
                }
            } else {
                // No bundle means a fresh note: both lookup keys are cleared, so the last branch
                // below shows an empty note.
                dataMode = "add";
                noteId = "0";
                noteRVerses = "";
                noteDate = "";
                noteContent = "";
                titleText = "";

                itemPosition = "";
                itemIdentity = "";
            }

            // A calendar position takes precedence over an item id. parseInt throws on non-numeric
            // text, and the outer catch turns that into add mode.
            if (itemPosition != null && !itemPosition.equals("")) {
                DataObject currentObject = Common.preloadedCalObjects.get(Integer
                        .parseInt(itemPosition));
                if (currentObject != null) {
                    itemIdentity = currentObject.getText("id").trim();
                    titleText = currentObject.getText("title").trim();
                    dateText = currentObject.getText("date");

                    Log.w(TAG, "Received title text: " + titleText + " and date: " + dateText);

                    // The verse reference is everything after the first dash of the title. For
                    // example, "Sunday - Matt 5:1-12" splits into "Sunday ", " Matt 5:1" and "12",
                    // which are rejoined as " Matt 5:1-12". A title with no dash gives no verses.
                    if (!TextUtils.isEmpty(titleText) && titleText.contains("-")) {
                        String[] titleBits = titleText.split("-");
                        // join every part after the first dash
                        for (int b = 1; b < titleBits.length; b++) {
                            // noteRVerses was reset to empty above, so the first part is taken as
                            // is and each later part is prefixed with the dash that split removed.
                            if (noteRVerses != null && !noteRVerses.equals("")) {
                                noteRVerses = noteRVerses + "-" + titleBits[b];
                            } else {
                                noteRVerses = titleBits[b];
                            }
                        }
                    } else {
                        noteRVerses = "";
                    }

                    // date is the current date
                    noteDate = Common.getMySQLDate(System.currentTimeMillis());

                    // This heading stays only until a stored note for the same verses replaces it
                    // below.
                    titleView.setText(String.format("%s %s", noteDate, noteRVerses));

                    // Spaces become '#' to form the key the notes table is searched by; saveNote
                    // builds the key the same way when writing, so lookups and writes match.
                    String analysedRVerses = noteRVerses.replaceAll(" ", "#");
                    db.open();
                    Cursor c = db.getNotes("", analysedRVerses);
                    // Each matching row overwrites the fields and views, so when several notes
                    // share these verses the last row returned is the one shown. A match switches
                    // to edit mode, so saving updates that row instead of adding another.
                    if (c.moveToFirst()) {
                        do {
                            noteId = c.getString(c.getColumnIndexOrThrow("_id"));
                            noteRVerses = c.getString(c.getColumnIndexOrThrow("noteVerses"));
                            noteDate = c.getString(c.getColumnIndexOrThrow("noteDate"));
                            noteContent = c.getString(c.getColumnIndexOrThrow("noteContent"));

                            titleView.setText(String.format("%s %s", noteDate, noteRVerses));
                            contentView.setText(noteContent);
                            dataMode = "edit";
                        } while (c.moveToNext());
                    } else {
                        // No stored note: the current date and verses are kept, but saving will
                        // insert a new row.
                        dataMode = "add";
                        noteId = "0";
                        noteContent = "";
                    }
                    c.close();
                    db.close();

                    Log.d(TAG, "From reading; Note content is: " + noteContent);

                } else {
                    // A null entry at that position leaves the view blank and asks the user to go
                    // back and retry.
                    Toast.makeText(appContext, getString(R.string.please_go_back_and_try_again),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (itemIdentity != null && !itemIdentity.equals("")) {
                // Loads the stored note by its id; a match sets edit mode, and the note's own date
                // and verses become the heading.
                try {
                    db.open();
                    Cursor c = db.getNotes(itemIdentity, "");
                    if (c.moveToFirst()) {
                        do {
                            noteId = c.getString(c.getColumnIndexOrThrow("_id"));
                            noteRVerses = c.getString(c.getColumnIndexOrThrow("noteVerses"));
                            noteDate = c.getString(c.getColumnIndexOrThrow("noteDate"));
                            noteContent = c.getString(c.getColumnIndexOrThrow("noteContent"));
                            Log.d(TAG, "Changing note title to: " + noteDate + " " + noteRVerses);
                            titleView.setText(String.format("%s %s", noteDate, noteRVerses));
                            contentView.setText(noteContent);
                            dataMode = "edit";
                        } while (c.moveToNext());
                    } else {
                        dataMode = "add";
                        noteId = "0";
                        noteContent = "";
                    }
                    c.close();
                    db.close();

                    Log.d(TAG, "From Notes; Note content is: " + noteContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {
                // With neither key present, a blank note is dated by getMySQLDateTime instead of
                // the getMySQLDate used for calendar notes. Because it has no verses, saveNote
                // stores it under "(Time)".
                dataMode = "add";
                noteId = "0";
                noteRVerses = "";
                noteDate = Common.getMySQLDateTime(System.currentTimeMillis());
                noteContent = "";
                titleText = "";
                titleView.setText(noteDate);
                contentView.setText("");
            }
        } catch (Exception e) {
            dataMode = "add";
            e.printStackTrace();
        }

        return noteViewLayout;
    }

    // supporting methods
    public static void saveNote(Context context) {
        // Takes the typed text from the shared contentView. If it is non-empty, it writes a new
        // row in add mode or updates row noteId in edit mode, keyed by the verses with spaces
        // turned into '#'.
        Log.v(TAG, "Saving note id: " + noteId);
        try {
            if (contentView != null) {
                noteContent = contentView.getText().toString();
                // Empty text saves nothing and stays on the screen. A save returns through
                // onBackPressed, so context must be an AppCompatActivity.
                if (!noteContent.equals("")) {
                    db.open();
                    if (dataMode != null && dataMode.equals("add")) {
                        // A note with no verse reference is stored under "(Time)", so it still has
                        // a heading and a lookup key.
                        if (TextUtils.isEmpty(noteRVerses)) {
                            noteRVerses = "(Time)";
                        }
                        String analysedRVerses = noteRVerses.replaceAll(" ", "#");
                        db.writeNote(noteRVerses, noteContent, noteDate,
                                analysedRVerses);
                    } else if (dataMode != null && dataMode.equals("edit")) {
                        String analysedRVerses = noteRVerses.replaceAll(" ", "#");
                        db.updateNote(noteId, noteRVerses,
                                noteContent, noteDate, analysedRVerses);
                    } else {
                        Toast.makeText(context, context.getString(R.string.error_saving),
                                Toast.LENGTH_SHORT).show();
                    }

                    db.close();

                    Toast.makeText(context, context.getString(R.string.saved),
                            Toast.LENGTH_SHORT).show();
                    ((AppCompatActivity) context).
                            onBackPressed();
                } else {
                    Toast.makeText(context, context.getString(R.string.no_content_to_save),
                            Toast.LENGTH_SHORT).show();
                }
            }
            // Refreshes the Fragment_Notes list after any save attempt; a failure there is only
            // logged.
            try
            {
                Fragment_Notes.displayLocalData(context);
             }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareItem(Context context) {
        // Shares noteContent as plain text, prefixed with its verses. noteContent is set when a
        // note is loaded and when saveNote reads the editor, so text typed since then is not
        // included.
        if (noteContent != null && !noteContent.equals("")) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.my_notes_on) + " " + noteRVerses
                    + ":\n" + noteContent + " via Divine Liturgy");
            context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_via)));
        } else {
            Toast.makeText(context, context.getString(R.string.no_content_to_share),
                    Toast.LENGTH_LONG).show();
        }
    }

    public static void deleteNote(final Context context) {
        // An empty noteId or "0" means the note was never stored, so there is nothing to delete
        // and the screen just closes.
        if (TextUtils.isEmpty(noteId) || noteId.equals("0")) {
            ((AppCompatActivity) context).
                    onBackPressed();
        } else {
            // Deletion waits for confirmation: only Yes removes the row, refreshes the notes list
            // and goes back, while No changes nothing.
            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            alert.setMessage(context.getString(R.string.delete_note_question));

            alert.setPositiveButton(context.getString(R.string.yes),
                    (dialog, whichButton) -> {
                        try {
                            db.open();
                            // parseLong throws on a non-numeric id, and the catch then skips the
                            // refresh and the back navigation.
                            db.deleteNote(Long.parseLong(noteId));
                            db.close();
                            try
                            {
                                Fragment_Notes.displayLocalData(context);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            Log.v(TAG, "Calling backpress next");
                            ((AppCompatActivity) context).
                                    onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

            alert.setNegativeButton(context.getString(R.string.no),
                    (dialog, whichButton) -> {
                        // do nothing
                    });

            alert.show();
        }
    }

    // life cycle continued
    @Override
    public void onStart() {
        super.onStart();
        // change toggle
        Log.d(TAG, "Disabling toggle button");
        // Hides the drawer indicator while a note is open; Fragment_Notes turns it back on in its
        // own onStart.
        Activity_Main.mDrawerToggle.setDrawerIndicatorEnabled(false);
        // change title
        previousTitle = Activity_Main.myToolbar.getTitle();
        Activity_Main.myToolbar.setTitle(getString(R.string.notes_on_reading));

        // Set before the menu is invalidated, so the rebuild that follows sees the note view
        // value.
        Activity_Main.MENU_REQUEST = "noteviewmenu";
        ((AppCompatActivity) appContext).supportInvalidateOptionsMenu();
    }

    @Override
    public void onStop() {
        // Restores the title saved in onStart.
        super.onStop();
        // change title
        Activity_Main.myToolbar.setTitle(previousTitle);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Nothing is saved here; a recreated view reads the "noteviewdata" bundle again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
