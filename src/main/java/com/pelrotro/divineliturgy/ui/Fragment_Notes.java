/*
 * Lists every saved note in a ListView, each row showing its date, verses and content.
 * onCreateView stores the views, inflater and database adapter in static fields. It then calls
 * checkLocalData to ask whether any note exists, and if one does, displayLocalData inflates one
 * row per note into the shared allNotes list and passes it to NotesDataAdapter. Because these
 * members are static, Fragment_NoteView calls displayLocalData after a save or delete to rebuild
 * the list. That call depends on onCreateView having run once, so that the inflater, list and
 * notice views are set.
 */
package com.pelrotro.divineliturgy.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.utils.Common;
import com.pelrotro.divineliturgy.utils.DBAdapter;
import com.pelrotro.divineliturgy.utils.NotesDataAdapter;

import java.util.ArrayList;

public class Fragment_Notes extends Fragment {
    private static String TAG = "NOTES FRAG";
    private Context appContext;
    CharSequence previousTitle;
    /**
     * The parent passed to inflate so row layout params resolve; attachToRoot is false, so rows
     * are never added to it.
     */
    private static ViewGroup parentItem;
    /**
     * Rows built by displayLocalData; the list is cleared at the start of each rebuild so notes
     * are not listed twice.
     */
    private static final ArrayList<View> allNotes = new ArrayList<>();
    /**
     * The activity's inflater, kept so the static displayLocalData can build rows without a
     * fragment instance.
     */
    private static LayoutInflater globalInflater;
    /**
     * The notice shown when no notes exist, hidden once any row is found.
     */
    static TextView notices;
    /**
     * The shared adapter, recreated on each onCreateView and created on demand by displayLocalData
     * if it is still null.
     */
    static DBAdapter db;
    private static ListView dataList;
    private static ProgressBar loadingBar;

    // life cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View notesLayout = inflater.inflate(R.layout.fragment_notes, container,
                false);
        // set context
        appContext = getActivity();
        db = new DBAdapter(appContext);

        globalInflater = ((AppCompatActivity) appContext).getLayoutInflater();

        parentItem = notesLayout.findViewById(R.id.catsBg);
        dataList = notesLayout.findViewById(R.id.notesList);
        loadingBar = notesLayout.findViewById(R.id.progressBar1);

        notices = notesLayout.findViewById(R.id.section_info);

        // handle notes access
        boolean notesInLocalDB = checkLocalData();

        // With no notes, displayLocalData is not called, so only the notice and a toast appear.
        if (notesInLocalDB) {
            displayLocalData(appContext);
            notices.setVisibility(View.GONE);
        } else {
            notices.setVisibility(View.VISIBLE);
            Toast.makeText(appContext, getString(R.string.you_have_not_saved_any_notes_yet),
                    Toast.LENGTH_SHORT).show();
        }

        return notesLayout;

    }

    // supporting methods
    public static boolean checkLocalData() {
        // Opens the database, asks getNotes for all notes with both filters empty, and reports
        // whether the cursor has a first row; a database failure counts as no data.
        boolean dataExists = false;
        try {
            db.open();
            Cursor c = db.getNotes("", "");
            dataExists = c.moveToFirst();
            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataExists;
    }

    public static void displayLocalData(Context context) {

        Log.v(TAG, "In display local data method");

        int noteId;

        String noteRVerse;
        String noteDate;
        String noteContent;

        View convertView;

        try {
            // The same static list is refilled on every call, so it is emptied first.
            allNotes.clear();

            // A null context also leaves db null, in which case nothing is rebuilt.
            if (db == null && context != null) {
                db = new DBAdapter(context);
            }
            if (db != null) {
                db.open();
                Cursor c = db.getNotes("", "");
                if (c.moveToFirst()) {
                    notices.setVisibility(View.GONE);

                    do {
                        String rowIdText = c.getString(c.getColumnIndexOrThrow("_id"));
                        // The text _id is parsed to an int so it can become the row view's id; for
                        // example, "12" gives a row whose getId() returns 12.
                        noteId = Integer.parseInt(rowIdText);

                        noteRVerse = c.getString(c.getColumnIndexOrThrow("noteVerses"));
                        noteDate = c.getString(c.getColumnIndexOrThrow("noteDate"));
                        noteContent = c.getString(c.getColumnIndexOrThrow("noteContent"));

                        // Each note gets a freshly inflated row, and parentItem only supplies its
                        // layout params.
                        convertView = globalInflater.inflate(R.layout.template_row_readings,
                                parentItem, false);

                        TextView titleRow = convertView.findViewById(R.id.titleRow);
                        TextView contentRow = convertView.findViewById(R.id.contentRow);
                        // set correct font
                        if (Common.myFont != null) {
                            titleRow.setTypeface(Common.myFont);
                            contentRow.setTypeface(Common.myFont);
                        }

                        convertView.setId(noteId);

                        titleRow.setText(String.format("%s %s", noteDate, noteRVerse));
                        contentRow.setText(noteContent);

                        allNotes.add(convertView);
                    } while (c.moveToNext());
                }
                else
                {
                    // Reached, for example, after the last note is deleted: the notice returns and
                    // the adapter below is set with the empty list.
                    notices.setVisibility(View.VISIBLE);
                    Toast.makeText(context, context.getString(R.string.you_have_not_saved_any_notes_yet),
                            Toast.LENGTH_SHORT).show();
                }
                c.close();

                db.close();

                // The adapter is replaced, not updated, on every call; a failure here is only
                // logged.
                try {

                    dataList.setAdapter(new NotesDataAdapter(context, allNotes));
                    loadingBar.setVisibility(View.GONE);
                    dataList.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // life cycle continued
    @Override
    public void onStart() {
        super.onStart();
        // change toggle
        Log.d(TAG, "Enabling toggle button");
        // Re-enables the drawer indicator that Fragment_NoteView turns off, and selects the notes
        // list menu through MENU_REQUEST before the menu is invalidated.
        Activity_Main.mDrawerToggle.setDrawerIndicatorEnabled(true);
        // change title
        previousTitle = Activity_Main.myToolbar.getTitle();
        Activity_Main.myToolbar.setTitle(getString(R.string.notes_on_reading));
        Activity_Main.MENU_REQUEST = "notefragmenu";
        ((AppCompatActivity) appContext).supportInvalidateOptionsMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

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
