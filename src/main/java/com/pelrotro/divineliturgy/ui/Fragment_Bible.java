/*
 * Shows Bible chapters stored in the local database, lets the user pick testament, book and
 * chapter, saves a chosen verse as a phrase, and can download the whole text from the server to
 * fill that store. The testament radio group and the two spinners each call displayLocalData,
 * which reads the database on a worker thread, refills the shared book and chapter lists, and
 * shows the chapter's verses in numeric order. The asyncRunning flag, together with listeners that
 * are detached while a load runs, stops the spinners from starting a second load while their
 * adapters are being replaced. When no rows exist, or a broadcast arrives, dataLoadDialogue offers
 * the download, and fetchDataOnline writes one row per chapter and then reloads everything.
 */
package com.pelrotro.divineliturgy.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.utils.Common;
import com.pelrotro.divineliturgy.utils.ConnectionDetector;
import com.pelrotro.divineliturgy.utils.CustomDialog;
import com.pelrotro.divineliturgy.utils.DBAdapter;
import com.pelrotro.divineliturgy.utils.MyTagHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Fragment that owns the Bible reader screen, the verse-save dialog and the download task; its
 * state lives partly in static fields that outlive any one instance.
 */
public class Fragment_Bible extends Fragment {

    /**
     * Static, so a recreated fragment restores the last testament, book and chapter; "OT" or "NT",
     * matched against the category column written by the download.
     */
    private static String chosenTestament = "OT";
    /**
     * Titles of the current testament in cursor order, with each title kept once; cleared and
     * refilled on the worker thread and copied into adapters on the main thread.
     */
    private static final ArrayList<String> allBooks = new ArrayList<>();
    private static String chosenBook = "Genesis";
    private Spinner bookPicker;

    /**
     * Chapter numbers (as strings) of chosenBook, filled from the database in cursor order; the
     * first entry becomes the default chapter.
     */
    private static final ArrayList<String> allChapters = new ArrayList<>();
    private static String chosenChapter = "1";
    private Spinner chapterPicker;

    /**
     * True from onPreExecute to onPostExecute of displayLocalData; the radio and spinner handlers
     * start no new load while it is set.
     */
    private boolean asyncRunning = false;

    private static String TAG = "FRAG_Bible";
    private TextView contentSpace;
    private ProgressBar loadingBar;
    /**
     * Parsed JSON of the displayed chapter, keyed by verse number as a string; it stays null until
     * a chapter loads, and the save button does nothing while it is null.
     */
    private JSONObject chapterContentObj;
    private Context appContext;
    private DBAdapter db;
    private ConnectionDetector cd;
    CharSequence previousTitle;
    /**
     * Static inflater and parent used to inflate the verse-save dialog layout for the current
     * view.
     */
    private static LayoutInflater globalInflater;
    private static ViewGroup parentItem;

    /**
     * Listens on the local broadcast action registered in onResume; any broadcast carrying a
     * non-empty "filterTag" extra reopens the download prompt.
     */
    private final BroadcastReceiver modeChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.v(TAG, "onReceive at broadcast receiver");

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String filterTag = bundle.getString("filterTag");

                Log.d(TAG, "Filter type received is: " + filterTag);

                // An empty or missing tag is ignored, so only senders that set filterTag trigger
                // the prompt.
                if (!TextUtils.isEmpty(filterTag)) {
                    dataLoadDialogue();
                }


            } else {
                Log.e(TAG, "bundle is null ");
            }

        }
    };

    public Fragment_Bible() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bible, container, false);

        appContext = getActivity();
        db  = new DBAdapter(appContext);
        cd = new ConnectionDetector(appContext);

        // The cast assumes the hosting activity is an AppCompatActivity; onStart and the worker's
        // runOnUiThread rely on the same cast.
        globalInflater =  ((AppCompatActivity)appContext).getLayoutInflater();
        parentItem = view.findViewById(R.id.bibleBg);

        loadingBar = view.findViewById(R.id.progressBar1);

        RadioGroup radioGroup = view.findViewById(R.id.radioTestament);
        bookPicker = view.findViewById(R.id.bookPicker);
        chapterPicker = view.findViewById(R.id.chapterPicker);
        contentSpace = view.findViewById(R.id.contentSpace);
        ImageView saveVerse = view.findViewById(R.id.saveVerse);

        TextView alertTV = view.findViewById(R.id.bibleAlert);
        //Setting the custom font on the text views
        if(Common.myFont !=null){
            alertTV.setTypeface(Common.myFont);
            contentSpace.setTypeface(Common.myFont);
        }

        //Setting the previous stored values
        if(chosenTestament.equals("OT")){
            // The radio button is checked before its listener is set, so restoring the stored
            // testament does not start a reload.
            radioGroup.check(R.id.radioOldTestament);
        }else {
            radioGroup.check(R.id.radioNewTestament);
        }

        //Listeners for when a radio button is clicked
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {

            // Any id other than the Old Testament button maps to "NT"; the change then reloads
            // both books and chapters, so the view jumps to the first book and its first chapter.
            chosenTestament = (checkedId == R.id.radioOldTestament) ? "OT" : "NT";

            if(!asyncRunning){
                displayLocalData(true, true);
            }


        });

        // Opens a dialog to save one verse of the chapter on screen; book and chapter are fixed to
        // the current choice and only the verse can be picked.
        saveVerse.setOnClickListener(view1 -> {

                    if(chapterContentObj != null){

                        final CustomDialog dialog = new CustomDialog(appContext);//custom dialog
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCanceledOnTouchOutside(false);
                        // Inflated against parentItem with attachToRoot false, so the layout
                        // params come from the parent but the view is not added to it.
                        View promptView = globalInflater.inflate(R.layout.template_verse_save, parentItem, false);

                        //Detaching promptView from any parent
                        try {
                            if (promptView.getParent() != null) {
                                ((ViewGroup) promptView.getParent()).removeView(promptView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Spinner bookPicky = promptView.findViewById(R.id.bookPicker);
                        Spinner chapterPicky = promptView.findViewById(R.id.chapterPicker);
                        Spinner startVersePicker = promptView.findViewById(R.id.startVersePicker);

                        // Book and chapter spinners are disabled and dimmed to 50% alpha; they
                        // show the current choice but cannot change it.
                        bookPicky.setEnabled(false);
                        bookPicky.setFocusable(false);
                        bookPicky.setAlpha(0.5f);

                        chapterPicky.setEnabled(false);
                        chapterPicky.setFocusable(false);
                        chapterPicky.setAlpha(0.5f);

                        // The adapters take copies of the static lists, so a later refill does not
                        // change what the dialog shows.
                        ArrayAdapter<String> bookDataAdapter = new ArrayAdapter<>(appContext, R.layout.simple_spinner_dropdown_item, new ArrayList<>(allBooks));

                        bookPicky.setAdapter(bookDataAdapter);
                        bookPicky.setSelection(bookDataAdapter.getPosition(chosenBook));

                        ArrayAdapter<String> chapDataAdapter = new ArrayAdapter<>(appContext, R.layout.simple_spinner_dropdown_item, new ArrayList<>(allChapters));

                        chapterPicky.setAdapter(chapDataAdapter);
                        chapterPicky.setSelection(chapDataAdapter.getPosition(chosenChapter));

                        // Verse keys are sorted numerically for the verse spinner, e.g. keys
                        // "10","2","1" appear as 1, 2, 10.
                        Iterator<String> sortedIt = sortedIterator(chapterContentObj.keys());
                        List<String> keysList = new ArrayList<>();
                        while (sortedIt.hasNext()) {
                            keysList.add(sortedIt.next());
                        }

                        ArrayAdapter<String> verseDataAdapter = new ArrayAdapter<>(appContext, R.layout.simple_spinner_dropdown_item, keysList);

                        startVersePicker.setAdapter(verseDataAdapter);

                        Button submitView = promptView.findViewById(R.id.submitView);
                        ImageView closeView = promptView.findViewById(R.id.closeButton);

                        closeView.setOnClickListener(view11 -> dialog.dismiss());

                        submitView.setOnClickListener(view12 -> {

                            try {

                                // The selected key looks up the verse text in chapterContentObj;
                                // getString throws if the key is absent, and that skips the save
                                // and the toast.
                                String verseNumber = (String) startVersePicker.getSelectedItem();

                                String curVerse = chapterContentObj.getString(verseNumber);

                                // Builds "text - Book Chapter:Verse", e.g. verse "3" of Genesis
                                // chapter 1 gives "<verse text> - Genesis 1:3"; the reference
                                // alone is passed as the next argument.
                                String phraseToSave = curVerse + " - " +
                                        chosenBook + " " +
                                        chosenChapter + ":" +
                                        verseNumber;

                                Log.w(TAG, "saving to db: " + phraseToSave);

                                // The database is opened before the write, and the timestamp
                                // passed to it is in whole seconds (milliseconds divided by 1000).
                                db.open();
                                db.writePhrase("", phraseToSave,
                                        chosenBook + " " + chosenChapter + ":" + verseNumber,
                                        "Bible",
                                        String.valueOf(System.currentTimeMillis()/1000L),
                                        "1");

                                Toast.makeText(appContext, getString(R.string.saved), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            dialog.dismiss();

                        });

                        // A failure while showing the dialog is only logged, so the save button
                        // then appears to do nothing.
                        try {
                            dialog.setContentView(promptView);
                            if(dialog.getWindow() != null){
                                dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                            }
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
        );

        //Loading from online when necessary
        // Any row in the Bible table counts as data being present. Otherwise the user is asked to
        // download.
        if(checkLocalData()){
            // Reload both lists so the pickers start at the first book of the stored testament and
            // its first chapter.
            displayLocalData(true, true);
        }else{
            dataLoadDialogue();
        }

        return view;

    }

    /**
     * Asks, in a dialog the user cannot cancel, whether to download the Bible; it is called on
     * first open with no data, by the broadcast receiver, and when a testament has no books.
     */
    public void dataLoadDialogue(){

        AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.MyAlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.the_bible_cpdv));
        builder.setMessage(getString(R.string.bible_download_alert));
        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {

            // Starts the download only when a connection is reported; otherwise it shows a toast
            // and stores nothing.
            if (cd.isConnectingToInternet()) {

                new fetchDataOnline().execute();

            } else {
                Toast.makeText(appContext, getString(R.string.internet_is_required_to_go_online), Toast.LENGTH_SHORT).show();

            }
        });
        // Choosing No closes the dialog and changes nothing; the screen stays as it was.
        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
                });

        try {
            builder.show();
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when the Bible query with no filter yields at least one row; any exception,
     * including a failure to open the database, gives false, which leads onCreateView to offer the
     * download.
     */
    public boolean checkLocalData(){

        boolean isAvailableLocally = false;

        try {

            db.open();
            // Empty column and value are passed as the query arguments, and the result is taken as
            // the whole table.
            Cursor c = db.getBible("", "");
            if(c.moveToFirst()){
                isAvailableLocally = true;
            }

            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAvailableLocally;

    }

    /**
     * Loads books, chapters and chapter text off the main thread. (true,true) picks the first book
     * and first chapter of the testament, (false,true) keeps the book list and resets to the first
     * chapter of chosenBook, and (false,false) reloads only the text of chosenChapter.
     */
    public void displayLocalData(boolean isRefreshBooks, boolean refreshChapters) {

        Log.v(TAG, "In display local data method");


        // The anonymous task reads the method's parameters directly, and doInBackground returns
        // the text built for the chosen chapter.
        new AsyncTask<Void, Void, String>() {

            // Stays "" unless a chapter row is found and parsed, so onPostExecute can tell whether
            // a load succeeded.
            String finalContentToDisplay = "";

            @Override
            protected String doInBackground(Void... params) {

                try {

                    // The static lists are cleared and refilled here; the pickers' adapters hold
                    // copies of them made in onPostExecute, so a layout pass never reads them half
                    // refilled.
                    if (isRefreshBooks) {
                        if (allBooks != null) {
                            allBooks.clear();
                        }
                    }

                    if (refreshChapters) {
                        if (allChapters != null) {
                            allChapters.clear();
                        }
                    }

                    //Re-initialize the db if it is null, then open it
                    if (db == null && appContext != null) {
                        db = new DBAdapter(appContext);
                    }

                    if(db != null) {
                        //Retrieve the books from database
                        // and add to list
                        db.open();

                        if(isRefreshBooks){

                            // The download writes one row per chapter, so a title repeats once per
                            // chapter; the contains check keeps each book once while keeping
                            // cursor order.
                            Cursor c = db.getBible("bkCategory", chosenTestament);

                            if (c.moveToFirst()) {
                                do {

                                    String bookTitle = c.getString(c.getColumnIndexOrThrow("bkTitle"));
                                    if(!allBooks.contains(bookTitle)){
                                        allBooks.add(bookTitle);
                                    }
                                } while (c.moveToNext());
                            } else {

                                // The no-books branch below prompts for the download.
                                Log.e(TAG, appContext.getString(R.string.no_data));

                            }
                            c.close();

                        }

                        // Load the second half - Chapter Picker

                        try {
                            // With no books for the testament there is nothing to show, so the
                            // user is told and offered the download instead.
                            if (allBooks.size() > 0) {

                                //If refresh books, default to the first book in list
                                if(isRefreshBooks){
                                    // A testament change always resets to the first book,
                                    // discarding the previous chosenBook.
                                    chosenBook = allBooks.get(0);
                                }

                                //If refresh chapter, retrieve all chapters again
                                if(refreshChapters) {

                                    // One row per chapter of the book, including a chapter "0" row
                                    // for the books given one by the download; if no rows come
                                    // back, get(0) below throws and the text stays empty.
                                    Cursor c = db.getBible("bkTitle", chosenBook);
                                    if (c.moveToFirst()) {
                                        do {
                                            String chapterNumber = c.getString(c.getColumnIndexOrThrow("bkChapter"));
                                            allChapters.add(chapterNumber);
                                        } while (c.moveToNext());
                                    }
                                    c.close();
                                    //Defaulting to first chapter
                                    chosenChapter = allChapters.get(0);

                                }

                                // Fetches the single row for the book and chapter; without a row,
                                // the text and chapterContentObj are left unchanged.
                                Cursor d = db.getBibleTitleChapter(chosenBook, chosenChapter);
                                if (d.moveToFirst()) {
                                    String textToDisplay = d.getString(d.getColumnIndexOrThrow("bkContent"));
                                    Log.w(TAG, "Chapter content to display: " + textToDisplay);

                                    // bkContent holds a JSON object mapping verse number to verse
                                    // text, as written by fetchDataOnline.
                                    chapterContentObj = new JSONObject(textToDisplay);

                                    StringBuilder aggregatedContent = new StringBuilder();
                                    // Each verse becomes one line "n: text", in numeric order,
                                    // e.g. keys 1, 2, 10 give "1: …", "2: …", "10: …".
                                    Iterator<String> sortedIt = sortedIterator(chapterContentObj.keys());

                                    while (sortedIt.hasNext()) {
                                        String curKey = sortedIt.next();
                                        aggregatedContent.append(curKey).append(": ")
                                                .append(chapterContentObj.getString(curKey))
                                                .append("\n");
                                    }

                                    finalContentToDisplay = aggregatedContent.toString();

                                }

                                d.close();


                            } else {

                                // Toast and prompt need the main thread; this is the worker.
                                ((AppCompatActivity) appContext).runOnUiThread(() -> {
                                    Toast.makeText(appContext, appContext.getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                    dataLoadDialogue();
                                });

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                return finalContentToDisplay;

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the worker starts, so the flag is set before any
                // spinner callback can check it.
                asyncRunning = true;
                loadingBar.setVisibility(View.VISIBLE);

                //Deactivating the listener when updating spinner content
                if (isRefreshBooks) {
                    // Listeners are removed first so that replacing adapters and selections in
                    // onPostExecute does not fire onItemSelected and start nested loads.
                    bookPicker.setOnItemSelectedListener(null);
                }

                if (refreshChapters) {
                    chapterPicker.setOnItemSelectedListener(null);
                }

            }

            @Override
            protected void onPostExecute(String result) {

                asyncRunning = false;

                // An empty result leaves the pickers and the text as they were, with their
                // listeners put back. This also covers a missing chapter row, because
                // finalContentToDisplay stays "".
                if (!TextUtils.isEmpty(result)) {

                    // The adapters get copies of the refilled lists; the book selection is set to
                    // 0 to match the chosenBook that the worker picked.
                    if (isRefreshBooks) {

                        ArrayAdapter<String> bookDataAdapter = new ArrayAdapter<>(appContext, R.layout.simple_spinner_dropdown_item, new ArrayList<>(allBooks));

                        bookPicker.setAdapter(bookDataAdapter);
                        // The false argument asks for the selection without animation; the
                        // listener is attached only after the selection is set.
                        bookPicker.setSelection(0, false);
                        bookPicker.setOnItemSelectedListener(new Fragment_Bible.BookPickerListener());
                        chosenBook = allBooks.get(0);

                    }

                    if (refreshChapters) {

                        ArrayAdapter<String> chapterDataAdapter = new ArrayAdapter<>(appContext, R.layout.simple_spinner_dropdown_item, new ArrayList<>(allChapters));
                        chapterPicker.setAdapter(chapterDataAdapter);
                        chapterPicker.setSelection(0, false);
                        chapterPicker.setOnItemSelectedListener(new Fragment_Bible.ChapterPickerListener());
                    }

                    //Song of Songs content is rendered as HTML
                    if(chosenBook.equals("Song of Songs")){
                        // Verse text for this book is parsed as HTML, with MyTagHandler handling
                        // the tags that Html does not; other books are shown as plain text.
                        contentSpace.setText(Html.fromHtml(result , null, new MyTagHandler()));
                    }else{
                        contentSpace.setText(result);
                    }

                } else {
                    // After a failed or empty load the listeners are still put back, so the user
                    // can pick again.
                    if (isRefreshBooks) {
                        bookPicker.setOnItemSelectedListener(new Fragment_Bible.BookPickerListener());
                    }
                    if (refreshChapters) {
                        chapterPicker.setOnItemSelectedListener(new Fragment_Bible.ChapterPickerListener());
                    }
                }

                loadingBar.setVisibility(View.GONE);

            }

        }.execute(null, null, null);

    }

    /**
     * Drains the iterator into a list and returns an iterator over it sorted by the integer value
     * of each key; a key that is not a whole number makes parseInt throw NumberFormatException out
     * of the sort.
     */
    public static Iterator<String> sortedIterator(Iterator<String> it) {
        List<String> sortedList = new ArrayList<>();
        while (it.hasNext()) {
            sortedList.add(it.next());
        }

        // Subtracting the parsed values orders them ascending, e.g. "9" before "10", where plain
        // string order would put "10" first.
        Collections.sort(sortedList, (o1, o2) -> Integer.parseInt(o1) - Integer.parseInt(o2));
        return sortedList.iterator();
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "Enabling toggle button");
        // Sets the shared toolbar, drawer and menu state that Activity_Main keeps in static
        // fields, and then rebuilds the options menu for the Bible screen.
        Activity_Main.mDrawerToggle.setDrawerIndicatorEnabled(true);
        // The current title is kept in previousTitle before it is replaced with the Bible title.
        previousTitle = Activity_Main.myToolbar.getTitle();
        Activity_Main.myToolbar.setTitle(getString(R.string.the_bible_cpdv));
        Activity_Main.MENU_REQUEST = "biblemenu";
        Activity_Main.bibleViewActive = true;

        ((AppCompatActivity)appContext).supportInvalidateOptionsMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
        Activity_Main.bibleViewActive = false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The registration made in onResume is removed here, so broadcasts reach the fragment only
        // while it is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(modeChangeReceiver);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The receiver registered here is removed in onPause, so each resume holds one.
        Log.w(TAG, "OnResume - Registering receiver");
        // Only broadcasts with action "broadcastBibleFragment" sent through LocalBroadcastManager
        // reach modeChangeReceiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(modeChangeReceiver,
                new IntentFilter("broadcastBibleFragment"));


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onPause has already unregistered the receiver by this point, so this is a second removal
        // of the same receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(modeChangeReceiver);
    }

    /**
     * Handles book choices from the main spinner: it records the title and reloads that book's
     * chapters, which resets to its first chapter.
     */
    private class BookPickerListener implements AdapterView.OnItemSelectedListener {


        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            try{

                chosenBook = (String) parent.getItemAtPosition(position);
                Log.v("", "Changing book to: " + chosenBook);

                // A selection made while a load runs still updates chosenBook, but no reload
                // starts for it.
                if(!asyncRunning){
                    displayLocalData(false, true);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Another interface callback
        }

    }

    /**
     * Handles chapter choices: it records the chapter and reloads only its text, keeping both
     * lists.
     */
    private class ChapterPickerListener implements AdapterView.OnItemSelectedListener {


        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            try{

                // Items are the chapter strings from allChapters, so the value matches the
                // bkChapter column used in the lookup.
                chosenChapter = (String) parent.getItemAtPosition(position);
                Log.v("", "Changing chapter to: " + chosenChapter);

                if(!asyncRunning){
                    displayLocalData(false, false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Another interface callback
        }

    }

    /**
     * Downloads the full Bible as one JSON document, replaces every stored Bible row with one row
     * per chapter, and reports progress in a horizontal dialog whose bar shows the download first
     * and then the save.
     */
    private class fetchDataOnline extends AsyncTask<String, Integer, String> {

        /**
         * "1" only after every title in Common.bookTitlesArray has been written; any exception
         * leaves "0".
         */
        private String successState = "0";
        JSONObject myResult = null;
        ProgressDialog pDialog;


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Runs on the main thread with the latest percentage passed to publishProgress.
            pDialog.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(String... params) {

            int currentBytesReadTotal = 0;

            // The file path is appended to the base URL from Common; a malformed result is
            // rethrown as IllegalArgumentException and ends in the outer catch.
            String path = Common.getServerUrl() + "files/EntireBible_CPDV.json";

            try {

                Log.v(TAG, "In exec get method. Path: " + path);

                URL url;
                StringBuilder sb = new StringBuilder();
                BufferedReader reader;

                try {
                    url = new URL(path);
                } catch (MalformedURLException e) {
                    throw new IllegalArgumentException("invalid url: " + path);
                }

                HttpURLConnection conn = null;

                try {
                    conn = (HttpURLConnection) url.openConnection();

                    conn.setDoOutput(false);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

                    // Handle the response
                    int response = conn.getResponseCode();

                    // Read before checking the response code; when the server sends no length, a
                    // fixed fallback is used so the percentage below never divides by -1.
                    int contentLength = conn.getContentLength();
                    Log.w(TAG,"Content length is: " + contentLength);

                    //Fall back to a default length when it is unknown
                    if(contentLength <= -1){
                        contentLength = 5676005;
                    }

                    // Any status other than 200 throws here; the inner catch logs it, and the
                    // finally block still runs with whatever was read.
                    if (response == HttpURLConnection.HTTP_OK) {

                        reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            sb.append(line);

                            // Counts the UTF-8 bytes of each line; readLine drops line endings, so
                            // the count can fall a little short of the content length.
                            currentBytesReadTotal += line.getBytes(StandardCharsets.UTF_8).length;

                            // Percentage of bytes read, e.g. 500000 of 2000000 bytes gives 25; a
                            // fallback length can make this go past 100.
                            int percentage = (int) (currentBytesReadTotal * (100.0 / contentLength));
                            publishProgress(percentage);

                            Log.w(TAG,"Download total at : " + percentage);

                        }

                        reader.close();
                    } else {
                        throw new IOException("Post failed with error code " + response);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // The parse and save run in finally, so they follow both a good and a failed
                    // download; with no body, the JSONObject constructor throws, the outer catch
                    // logs it, and no rows are deleted.
                    Log.v(TAG, "RESPONSE is back");
                    if (conn != null) {
                        conn.disconnect();
                    }

                    myResult = new JSONObject(sb.toString());

                    // The bar is reset to 0 so that it now tracks books saved rather than bytes
                    // read.
                    publishProgress(0);

                    if(!db.isOpen()){
                        db.open();
                    }
                    // All Bible rows are removed just before rewriting, after the downloaded JSON
                    // has parsed.
                    db.deleteAllBible();

                    int bookCount = 0;

                    // Each entry is "title#chapterCount#category"; e.g. "X#3#OT" stores chapters 1
                    // to 3 of X under category OT, which the testament filter later matches.
                    for (String s : Common.bookTitlesArray) {

                        String bookTitle = s.split("#")[0];
                        int totalChapters = Integer.parseInt(s.split("#")[1]);
                        String category = s.split("#")[2];

                        // The lookup uses the raw title key; a title absent from the JSON throws
                        // and ends the save with successState still "0".
                        JSONObject myBook = myResult.getJSONObject(bookTitle);

                        Log.w(TAG, "Parsing and saving: " + bookTitle);

                        // The JSON key is "Song2", but rows are stored under "Song of Songs", the
                        // title the display checks before rendering HTML.
                        if(bookTitle.equals("Song2")){
                            //normalising bookTitle
                            bookTitle = "Song of Songs";
                        }

                        // Chapters are numbered from 1 to the count taken from the entry, and each
                        // must exist as a string key in the book object.
                        for (int curChapter = 1; curChapter <= totalChapters; curChapter++) {

                            //Sirach and Lamentations carry an extra "P" entry, saved as chapter 0
                            if((bookTitle.equals("Sirach") || bookTitle.equals("Lamentations")) && curChapter ==1){
                                // Written before chapter 1, so these two books get an extra row
                                // with chapter "0".
                                JSONObject myChapter = myBook.getJSONObject("P");
                                db.writeToBible(category, bookTitle, "0", myChapter.toString());
                            }

                            String chapter = Integer.toString(curChapter);
                            JSONObject myChapter = myBook.getJSONObject(chapter);

                            db.writeToBible(category, bookTitle, chapter, myChapter.toString());

                        }

                        bookCount += 1;

                        // Integer progress by books done, e.g. the first of 4 titles gives 1*100/4
                        // = 25.
                        int percentage  = ((bookCount * 100) / Common.bookTitlesArray.length);
                        publishProgress(percentage);

                        Log.w(TAG, "Saving total at : " + percentage);

                    }

                    // Reached only when the parse and every write in the loop succeeded without
                    // throwing.
                    successState = "1";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns "1" or "0", never null, which onPostExecute compares against "1".
            return successState;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The stored Bible rows are deleted in doInBackground once the download has parsed,
            // so a failed download leaves them in place.
            db.open();

            // The dialog is built once per task and capped at 100 to match the percentages sent by
            // publishProgress.
            if (pDialog == null) {
                pDialog = new ProgressDialog(appContext, R.style.MyAlertDialogStyle);
                pDialog.setTitle(appContext.getString(R.string.please_wait));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.setCanceledOnTouchOutside(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            }

            // Showing is guarded and errors are only logged, so the download still runs if the
            // dialog fails to appear.
            pDialog.setMessage(appContext.getString(R.string.this_may_take_a_while));

            try {

                if (pDialog != null) {
                    if (!pDialog.isShowing()) {
                        pDialog.show();
                    }
                }

            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onPostExecute(String result1) {

            // On success the progress dialog is closed before reloading, and both lists are
            // rebuilt so the pickers match the new data.
            if (!TextUtils.isEmpty(result1) && result1.equals("1")) {
                Toast.makeText(appContext, appContext.getString(R.string.saved), Toast.LENGTH_SHORT).show();
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                //Re-loading the newly updated local data
                displayLocalData(true, true);
                return;
            }

            // On failure the user is asked to retry; if the save had not started, the earlier rows
            // remain, and the screen is not reloaded.
            Log.e(TAG, "Empty result1");
            Toast.makeText(appContext, appContext.getString(R.string.please_retry), Toast.LENGTH_SHORT).show();

            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

        }
    }

}
