/*
 * Shows one reference list picked by an item position taken from the main activity's bundle store:
 * prayers, holy days, liturgical seasons, mass order, rosary mysteries, commandments, sacraments,
 * bookmarks, notes, phrases or bible. onCreateView turns the position into a mode string, then
 * tries the static lists in Common, then the local database through checkDBData, and then a server
 * request through fetchLiveData. That request rewrites the mode's table and, in onPostExecute,
 * runs checkDBData and displayLocalData again. Views, context, db and the current mode live in
 * static fields so the static helpers and the static task can reach them, and each onCreateView
 * overwrites them. A checkbox switches rosary and seasons between today's entries and all entries,
 * and a spinner narrows prayers to one category.
 */
package com.pelrotro.divineliturgy.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.utils.Adapter_RecyclerView;
import com.pelrotro.divineliturgy.utils.ConnectionDetector;
import com.pelrotro.divineliturgy.utils.DBAdapter;
import com.pelrotro.divineliturgy.utils.DataObject;
import com.pelrotro.divineliturgy.utils.DividerItemDecoration;
import com.pelrotro.divineliturgy.utils.MySharedPreferences;
import com.pelrotro.divineliturgy.utils.ServerUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Fragment_GeneralView extends Fragment {

    //Database
    private static DBAdapter db;
    /**
     * Log tag shared by the instance methods, the static helpers and fetchLiveData.
     */
    private static String TAG = "GEN VIEW";
    /**
     * Mode key set in onCreateView from the item position. The refresh button, the filter checkbox
     * and fetchLiveData.onPostExecute all read it; because it is static, the last view created
     * decides its value.
     */
    public static String currentDataMode = "";

    //Check internet connectivity
    static ConnectionDetector cd;

    /**
     * Connectivity result, taken once when the view is created and taken again on every refresh
     * click.
     */
    static Boolean isInternetPresent = false;
    /**
     * Built from the "chosenLanguage" preference, default "en"; used to upper-case today's day
     * name when rosary days are matched.
     */
    private static Locale locale;

    /**
     * Vertical LinearLayoutManager attached to dataList in onCreateView.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * One divider created per onCreateView; displayLocalData removes it before adding it, so each
     * display shows a single divider.
     */
    private static RecyclerView.ItemDecoration itemDecoration;
    /**
     * Filter checkbox used in rosary and seasons modes: unchecked shows today's or current
     * entries, checked shows all of them.
     */
    private static CheckBox dataFilter;
    /**
     * Category spinner for prayers; checkDBData("prayers", ...) replaces its adapter whenever it
     * loads prayer rows.
     */
    private static Spinner prayerCatPicker;
    /**
     * Distinct prayer categories in the order the cursor first returns them. The list is static
     * final, so it is cleared and refilled in place rather than replaced.
     */
    private static final ArrayList<String> prayerCategories = new ArrayList<>();

    //Request items
    private String itemPosition = "1";
    /**
     * Title read from the bundle and shown in the toolbar by onStart; it stays empty when no
     * bundle arrives, and itemPosition then keeps its default "1", the prayers mode.
     */
    private String itemTitle = "";

    //Views
    private static RecyclerView dataList;
    /**
     * Refresh button, hidden once a list is shown and shown again when a fetch ends without data.
     */
    private static ImageView refreshData;
    /**
     * Loading indicator, shown while fetchLiveData runs and hidden on every path that ends
     * loading.
     */
    private static ProgressBar loadingBar;

    //Attached activity
    private static Context appContext;

    //Initialize templates
    private static Adapter_RecyclerView listAdapter;
    /**
     * Progress dialog that each fetchLiveData creates in onPreExecute and dismisses in
     * onPostExecute.
     */
    private static ProgressDialog pdia;

    /**
     * Prayer category currently shown; the "Petition" default is replaced by the last loaded
     * category whenever any categories exist.
     */
    private static String activePrCatTitle = "Petition";

    /**
     * Writes nothing to outState, so this fragment keeps no saved state of its own across
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Binds the views, reads the requested position and maps it to a mode, then fills the list
     * from the first source that has data: the static cache, then the database, then the server.
     * For bookmarks and phrases the server step is replaced by a "no information yet" message. It
     * also wires the refresh button, the filter checkbox and, in prayers mode, the category
     * spinner.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_genview, container, false);

        // appContext is the hosting activity; onStart and onResume cast it to AppCompatActivity,
        // so the host must be one.
        appContext = getActivity();
        //Database
        db = new DBAdapter(appContext);
        MySharedPreferences prefs = new MySharedPreferences(appContext);
        // The preference holds a language code that is used directly as the Locale language; with
        // no stored value it is "en".
        locale = new Locale(prefs.getSharedPreferences().getString("chosenLanguage", "en"));

        //Check internet connectivity
        cd = new ConnectionDetector(appContext);
        // This first connectivity result is not used for the fetch decision; the code below and
        // the refresh handler check connectivity again.
        isInternetPresent = cd.isConnectingToInternet();

        //Binding
        dataList = rootView.findViewById(R.id.genList);
        refreshData = rootView.findViewById(R.id.refreshButton);
        loadingBar = rootView.findViewById(R.id.progressBar1);
        dataFilter = rootView.findViewById(R.id.filterChk);
        TableLayout filterHolder = rootView.findViewById(R.id.tableLayout1);
        prayerCatPicker = rootView.findViewById(R.id.prayerCatChooser);
        RelativeLayout prayerCatChooser = rootView.findViewById(R.id.pCatChooserWrap);

        // Tells RecyclerView that adapter changes do not alter its own size, which lets it skip a
        // layout pass on item changes.
        dataList.setHasFixedSize(true);

        //Vertical list layout
        mLayoutManager = new LinearLayoutManager(appContext);

        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        dataList.setLayoutManager(mLayoutManager);
        // The divider is only created here; displayLocalData attaches it when a list is actually
        // shown.
        itemDecoration = new DividerItemDecoration(appContext, LinearLayoutManager.VERTICAL);

        //Get bundle data to show data from previous activity
        try {
            // The bundle is fetched by key from the main activity. Any exception while reading it
            // is logged, and the default position "1" and empty title stay in place.
            Bundle b = Activity_Main.getBundleData("generalviewdata");
            if (b != null) {
                itemPosition = b.getString("itemPosition");
                itemTitle = b.getString("itemTitle");
                Log.d(TAG, "Received data is: " + itemTitle + " at position: " + itemPosition);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Maps the position to a mode. For example, 3 gives "litSeasons", shows the filter row and
        // labels the box for the current season. Positions 2, 4 and 6 to 11 only set the mode, and
        // any other number leaves the mode as it was, "" on a first run, which matches no case in
        // the cache or database helpers.
        switch (Integer.parseInt(itemPosition)) {
            case 1:
                currentDataMode = "prayers";
                // Loads every prayer into the cache, fills prayerCategories and sets the spinner
                // adapter, all before the category check below runs. The prayers branch of
                // checkDBData does not read the second argument.
                checkDBData("prayers", "");
                prayerCatChooser.setVisibility(View.VISIBLE);

                //Show the list of the last category found
                if (prayerCategories.size() > 0) {
                    // Picks the last category, e.g. with categories [Morning, Petition, Evening]
                    // it shows Evening at index 2.
                    activePrCatTitle = prayerCategories.get(prayerCategories.size()-1);
                    // The spinner shows it too, so its first selection callback keeps this list.
                    prayerCatPicker.setSelection(prayerCategories.size()-1);
                    // Replaces the cache with only this category's prayers and shows them, so the
                    // lookup below finds a non-empty cache and shows that list.
                    getFilteredPrayers(activePrCatTitle);
                }

                // Each spinner choice reloads the prayers of the chosen category from the database
                // and redisplays them.
                prayerCatPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The spinner adapter holds the category strings, so the selected item is
                        // the category text compared in getFilteredPrayers.
                        activePrCatTitle = (String) parent.getItemAtPosition(position);
                        Log.v("", "Changing active list title to: " + activePrCatTitle);
                        getFilteredPrayers(activePrCatTitle);
                    }

                    // Clearing the selection leaves the current list and activePrCatTitle
                    // unchanged.
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
                break;
            case 2:
                // Holy days have no filter; checkDBData("holyDays", ...) keeps only entries whose
                // year is the current one or later.
                currentDataMode = "holyDays";
                break;
            case 3:
                currentDataMode = "litSeasons";
                // The box starts unchecked, which matches the "today" loading used below, so the
                // label names the current season.
                dataFilter.setText(getString(R.string.viewing_current_season));
                filterHolder.setVisibility(View.VISIBLE);
                break;
            case 4:
                // Mass order, commandments and sacraments each load every row of their table with
                // no filter.
                currentDataMode = "massOrder";
                break;
            case 5:
                currentDataMode = "rosary";
                // Same unchecked start as seasons: the rosary first shows only today's mysteries.
                dataFilter.setText(getString(R.string.viewing_todays_mysteries));
                filterHolder.setVisibility(View.VISIBLE);
                break;
            case 6:
                currentDataMode = "commandments";
                break;
            case 7:
                currentDataMode = "sacraments";
                break;
            case 8:
                // "bible" has no case in checkCacheData, checkDBData or displayLocalData, so it
                // goes straight to the connectivity check and a server request.
                currentDataMode = "bible";
                break;
            case 9:
                // Bookmarks come only from the database; when none exist, the branch at the
                // bookmarks and phrases check stops without a server request.
                currentDataMode = "bookmarks";
                break;
            case 10:
                // "notes" has no cache or database case either, so like "bible" it goes to the
                // server request.
                currentDataMode = "notes";
                break;
            case 11:
                currentDataMode = "phrases";
                break;
            default:
                break;
        }

        //Check if there is some data in the cache first
        boolean showing = checkCacheData(currentDataMode);
        // In prayers mode the cache was just filled above, so this is true whenever the prayers
        // table has rows.
        Log.v(TAG, currentDataMode + " has cache --->" + showing);

        if (showing) {
            displayLocalData(currentDataMode);
        } else {
            //If no cache available, then check for completed data in Database
            if (currentDataMode.equals("rosary") || currentDataMode.equals("litSeasons")) {
                showing = checkDBData(currentDataMode, "today");
            } else {
                // Every other mode, including "phrases", which the cache check does not handle,
                // loads all rows.
                showing = checkDBData(currentDataMode, "all");
            }
            Log.v(TAG, currentDataMode + " is in db --->" + showing);
            if (showing) {
                displayLocalData(currentDataMode);
            } else {
                Log.e(TAG, "Current data mode is: " + currentDataMode);
                // Bookmarks and phrases are local only, so with no stored entries the screen hides
                // both refresh and loading and only shows a toast.
                if (currentDataMode.equals("bookmarks") || currentDataMode.equals("phrases")) {
                    Toast.makeText(appContext, getString(R.string.no_information_yet), Toast.LENGTH_SHORT).show();
                    refreshData.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                } else {
                    if (cd.isConnectingToInternet()) {
                        // Each fetch builds a new task, because an AsyncTask instance can be
                        // executed only once.
                        new fetchLiveData(currentDataMode).execute();
                    } else {
                        Toast.makeText(appContext, appContext.getString(R.string.please_enable_internet_to_get_latest), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        // Refresh always goes to the server for the current mode, even when cached or stored data
        // is already shown.
        refreshData.setOnClickListener((View click) -> {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                new fetchLiveData(currentDataMode).execute();
            } else {
                Toast.makeText(appContext, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });

        // Checked reloads all rows, unchecked reloads today's rows. The label changes in both
        // cases, but when checkDBData returns false the list keeps its previous adapter.
        dataFilter.setOnCheckedChangeListener((compoundButton, bChecked) -> {
            Log.d(TAG, "Check status changed to: " + bChecked);
            if (bChecked) {
                if (checkDBData(currentDataMode, "all")) {
                    displayLocalData(currentDataMode);
                }
                if (currentDataMode.equals("litSeasons")) {
                    dataFilter.setText(getString(R.string.viewing_all_seasons));
                } else if (currentDataMode.equals("rosary")) {
                    dataFilter.setText(getString(R.string.viewing_all_mysteries));
                }
            } else {
                if (checkDBData(currentDataMode, "today")) {
                    displayLocalData(currentDataMode);
                }
                if (currentDataMode.equals("litSeasons")) {
                    dataFilter.setText(getString(R.string.viewing_current_season));
                } else if (currentDataMode.equals("rosary")) {
                    dataFilter.setText(getString(R.string.viewing_todays_mysteries));
                }
            }
        });

        return rootView;
    }

    /**
     * Reports whether the static Common list for this mode already holds objects. "phrases",
     * "notes", "bible" and any unknown key have no case and always give false.
     */
    public boolean checkCacheData(String screenKey) {
        switch (screenKey) {
            case "bookmarks":
                if (com.pelrotro.divineliturgy.utils.Common.preloadedBookmarkObjects.size() > 0) {
                    return true;
                }
                break;
            case "prayers":
                if (com.pelrotro.divineliturgy.utils.Common.preloadedPrayerObjects.size() > 0) {
                    return true;
                }
                break;
            case "rosary":
                if (com.pelrotro.divineliturgy.utils.Common.preloadedRosaryObjects.size() > 0) {
                    return true;
                }
                break;
            case "holyDays":
                if (com.pelrotro.divineliturgy.utils.Common.preloadedHolyDayObjects.size() > 0) {
                    return true;
                }
                break;
            case "commandments":
                if (com.pelrotro.divineliturgy.utils.Common.preloadedCommandmentObjects.size() > 0) {
                    return true;
                }
                break;
            case "sacraments":
                if (com.pelrotro.divineliturgy.utils.Common.preloadedSacramentObjects.size() > 0) {
                    return true;
                }
                break;
            case "litSeasons":
                if (com.pelrotro.divineliturgy.utils.Common.preloadedSeasonObjects.size() > 0) {
                    return true;
                }
                break;
            case "massOrder":
                if (com.pelrotro.divineliturgy.utils.Common.preloadedMassOrderObjects.size() > 0) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Reads one mode's table into its static Common list and returns true when the table had rows.
     * For phrases it returns true only when at least one favourite was added. The list is cleared
     * only when the cursor has a first row, so an empty table leaves the earlier contents in
     * place. latestStatus "all" turns off the today filter for rosary and seasons, and any other
     * value, including null, keeps it on.
     */
    public static boolean checkDBData(String screenKey, String latestStatus) {
        boolean bSuccess = false;

        Calendar c1 = Calendar.getInstance(); // today
        c1.setTimeInMillis(System.currentTimeMillis());
        // Holy days and seasons compare against this year; it is read from the device clock once
        // per call.
        int currentYear = c1.get(Calendar.YEAR);

        Cursor row = null;
        DataObject data;
        String itemID, itemTitle, itemDesc, itemStatus, itemCategory;
        try {
            // db is rebuilt from appContext when the static field is empty; without either the
            // method returns false before opening anything.
            if (db == null && appContext != null) {
                db = new DBAdapter(appContext);
            }
            if (db == null) {
                return false;
            }
            db.open();
            switch (screenKey) {
                case "prayers":
                    row = db.getPrayers();
                    if (row.moveToFirst()) {
                        Log.d(TAG, "Local data found ");
                        com.pelrotro.divineliturgy.utils.Common.preloadedPrayerObjects.clear();
                        // Categories are rebuilt together with the prayer cache, so both reflect
                        // only the rows in this cursor.
                        prayerCategories.clear();
                        do {
                            //Database ID
                            itemID = row.getString(row.getColumnIndexOrThrow("_id"));
                            itemTitle = row.getString(row.getColumnIndexOrThrow("prTitle"));
                            itemDesc = row.getString(row.getColumnIndexOrThrow("prContent"));
                            itemCategory = row.getString(row.getColumnIndexOrThrow("prCategory"));

                            // Keeps each category once, in the order the cursor first yields it;
                            // the spinner lists them in this order.
                            if(!prayerCategories.contains(itemCategory)){
                                prayerCategories.add(itemCategory);
                            }

                            // The category is not stored in the object; getFilteredPrayers rereads
                            // the table to filter by it.
                            data = new DataObject(screenKey, itemID, itemTitle, itemDesc, "", "");
                            // An object equal to one already in the list is skipped, as in every
                            // branch below.
                            if (!com.pelrotro.divineliturgy.utils.Common.preloadedPrayerObjects.contains(data)) {
                                Log.v(TAG, "Adding prayer id --->" + itemID);
                                com.pelrotro.divineliturgy.utils.Common.preloadedPrayerObjects.add(data);
                            }
                        } while (row.moveToNext());

                        bSuccess = true;

                        // This is a view call, and the callers shown here all run on the main
                        // thread: onCreateView, the listeners and onPostExecute.
                        prayerCatPicker.setAdapter(new ArrayAdapter<>(appContext, R.layout.simple_spinner_dropdown_item, prayerCategories));
                    }
                    break;
                case "rosary":
                    row = db.getRosary();
                    DataObject daObj;
                    if (row.moveToFirst()) {
                        Log.d(TAG, "Local data found ");
                        com.pelrotro.divineliturgy.utils.Common.preloadedRosaryObjects.clear();
                        do {
                            //Database ID
                            itemID = row.getString(row.getColumnIndexOrThrow("_id"));
                            itemTitle = row.getString(row.getColumnIndexOrThrow("mystTitle"));
                            itemDesc = row.getString(row.getColumnIndexOrThrow("mystDesc"));
                            // mystDays holds a single day name or several names separated by
                            // commas.
                            itemStatus = row.getString(row.getColumnIndexOrThrow("mystDays"));
                            itemCategory = row.getString(row.getColumnIndexOrThrow("mystCategory"));

                            // Reset for each row, so a row that does not match today is never
                            // added through the previous row's object.
                            daObj = null;

                            if (latestStatus != null && latestStatus.equals("all")) {
                                daObj = new DataObject(screenKey, itemID, itemTitle, itemDesc, itemStatus, itemCategory);
                            } else {
                                Log.v(TAG, "Getting today/current data only: "+com.pelrotro.divineliturgy.utils.Common.getCurrentDay().toUpperCase(locale).trim());
                                // With mystDays "Monday, Thursday", splitting gives "Monday" and "
                                // Thursday". Each part is trimmed and upper-cased with Locale.US,
                                // then compared with Common.getCurrentDay() trimmed and
                                // upper-cased with the preference locale. If that yields
                                // "THURSDAY", the row is kept.
                                if (itemStatus.contains(",")) {
                                    String[] statusArray = itemStatus.split(",");
                                    for (String statDay : statusArray) {
                                        if (statDay.toUpperCase(Locale.US).trim().equals(com.pelrotro.divineliturgy.utils.Common.getCurrentDay().toUpperCase(locale).trim())) {
                                            daObj = new DataObject(screenKey, itemID, itemTitle, itemDesc, itemStatus, itemCategory);
                                        }
                                    }
                                } else {
                                    // A single day name goes through the same trim-and-uppercase
                                    // comparison without splitting.
                                    if (itemStatus.toUpperCase(Locale.US).trim().equals(com.pelrotro.divineliturgy.utils.Common.getCurrentDay().toUpperCase(locale).trim())) {
                                        daObj = new DataObject(screenKey, itemID, itemTitle, itemDesc, itemStatus, itemCategory);
                                    }
                                }
                            }
                            if (daObj != null) {
                                if (!com.pelrotro.divineliturgy.utils.Common.preloadedRosaryObjects.contains(daObj)) {
                                    Log.v(TAG, "Adding rosary object at: " + itemID);
                                    com.pelrotro.divineliturgy.utils.Common.preloadedRosaryObjects.add(daObj);
                                }
                            }
                        } while (row.moveToNext());
                        // This is set whenever the table has rows, even when no mystery matched
                        // today, and the caller then shows whatever the list holds.
                        bSuccess = true;
                    }
                    break;
                case "holyDays":
                    row = db.getHolyDays();
                    String[] splitDate;
                    int itemYear = currentYear;
                    if (row.moveToFirst()) {
                        Log.d(TAG, "Local data found ");
                        com.pelrotro.divineliturgy.utils.Common.preloadedHolyDayObjects.clear();
                        do {
                            //Database ID
                            itemID = row.getString(row.getColumnIndexOrThrow("_id"));
                            // hdDate goes into itemDesc and is passed as the fifth DataObject
                            // argument, with an empty fourth one.
                            itemDesc = row.getString(row.getColumnIndexOrThrow("hdDate"));
                            itemTitle = row.getString(row.getColumnIndexOrThrow("hdTitle"));

                            data = new DataObject(screenKey, itemID, itemTitle, "", itemDesc, "");

                            //Only add stuff which is current
                            try {
                                // The year is the text before the first "-", and an entry is kept
                                // when that year is the current one or later. A date that does not
                                // parse, or a null date, lands in the catch and the entry is kept
                                // anyway.
                                splitDate = itemDesc.split("-");
                                itemYear = Integer.parseInt(splitDate[0]);
                                if (itemYear >= currentYear) {
                                    Log.w(TAG, "Add: " + itemYear + " to array cos it's equals or greater to: " + currentYear);
                                    if (!com.pelrotro.divineliturgy.utils.Common.preloadedHolyDayObjects.contains(data)) {
                                        com.pelrotro.divineliturgy.utils.Common.preloadedHolyDayObjects.add(data);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                if (!com.pelrotro.divineliturgy.utils.Common.preloadedHolyDayObjects.contains(data)) {
                                    com.pelrotro.divineliturgy.utils.Common.preloadedHolyDayObjects.add(data);
                                }
                            }
                        } while (row.moveToNext());
                        bSuccess = true;
                    }
                    break;
                case "phrases":
                    // Phrases are read through getPhrases with 0L; only rows marked as favourites
                    // below reach the list.
                    row = db.getPhrases(0L);
                    if (row.moveToFirst()) {
                        Log.d(TAG, "Local data found ");
                        com.pelrotro.divineliturgy.utils.Common.preloadedPhraseObjects.clear();
                        do {
                            //Database ID
                            itemID = row.getString(row.getColumnIndexOrThrow("_id"));
                            itemTitle = row.getString(row.getColumnIndexOrThrow("phText"));
                            itemDesc = row.getString(row.getColumnIndexOrThrow("phLastShownTime"));
                            itemStatus = row.getString(row.getColumnIndexOrThrow("phFavourite"));

                            //Only favourite phrases are listed
                            if (!TextUtils.isEmpty(itemStatus)) {
                                if (itemStatus.equals("1")) {
                                    // The phrase text is passed as both the third and the fourth
                                    // argument.
                                    data = new DataObject(screenKey, itemID, itemTitle, itemTitle, itemDesc, "");
                                    if (!com.pelrotro.divineliturgy.utils.Common.preloadedPhraseObjects.contains(data)) {
                                        com.pelrotro.divineliturgy.utils.Common.preloadedPhraseObjects.add(data);
                                    }
                                    bSuccess = true;
                                }
                            }
                        } while (row.moveToNext());
                    }
                    break;
                case "bookmarks":
                    row = db.getBookmarks();
                    if (row.moveToFirst()) {
                        Log.d(TAG, "Local data found ");
                        com.pelrotro.divineliturgy.utils.Common.preloadedBookmarkObjects.clear();
                        do {
                            //Database ID
                            itemID = row.getString(row.getColumnIndexOrThrow("_id"));
                            itemTitle = row.getString(row.getColumnIndexOrThrow("bmText"));
                            itemDesc = row.getString(row.getColumnIndexOrThrow("bmDate"));

                            // The bookmark text goes in the fourth argument and the date in the
                            // fifth, with the third left empty.
                            data = new DataObject(screenKey, itemID, "", itemTitle, itemDesc, "");
                            if (!com.pelrotro.divineliturgy.utils.Common.preloadedBookmarkObjects.contains(data)) {
                                com.pelrotro.divineliturgy.utils.Common.preloadedBookmarkObjects.add(data);
                            }
                        } while (row.moveToNext());
                        bSuccess = true;
                    } else {
                        // With no bookmarks the earlier list is left as is and the method returns
                        // false.
                        Log.w(TAG, "No bookmarks found");
                    }
                    break;
                case "massOrder":
                    row = db.getMOActivities();
                    if (row.moveToFirst()) {
                        Log.d(TAG, "Local data found ");
                        com.pelrotro.divineliturgy.utils.Common.preloadedMassOrderObjects.clear();
                        do {
                            //Database ID
                            itemID = row.getString(row.getColumnIndexOrThrow("_id"));
                            itemTitle = row.getString(row.getColumnIndexOrThrow("actTitle"));
                            itemDesc = row.getString(row.getColumnIndexOrThrow("actDesc"));

                            data = new DataObject(screenKey, itemID, itemTitle, itemDesc, "", "");
                            if (!com.pelrotro.divineliturgy.utils.Common.preloadedMassOrderObjects.contains(data)) {
                                com.pelrotro.divineliturgy.utils.Common.preloadedMassOrderObjects.add(data);
                            }
                        } while (row.moveToNext());
                        bSuccess = true;
                    }
                    break;
                case "sacraments":
                    row = db.getSacraments();
                    if (row.moveToFirst()) {
                        Log.d(TAG, "Local data found ");
                        com.pelrotro.divineliturgy.utils.Common.preloadedSacramentObjects.clear();
                        do {
                            //Database ID
                            itemID = row.getString(row.getColumnIndexOrThrow("_id"));
                            itemTitle = row.getString(row.getColumnIndexOrThrow("saTitle"));
                            itemDesc = row.getString(row.getColumnIndexOrThrow("saContent"));

                            data = new DataObject(screenKey, itemID, itemTitle, itemDesc, "", "");
                            if (!com.pelrotro.divineliturgy.utils.Common.preloadedSacramentObjects.contains(data)) {
                                Log.v(TAG, "Adding sacrament object at: " + itemID);
                                com.pelrotro.divineliturgy.utils.Common.preloadedSacramentObjects.add(data);
                            }
                        } while (row.moveToNext());
                        bSuccess = true;
                    }
                    break;
                case "commandments":
                    row = db.getCommandments();
                    if (row.moveToFirst()) {
                        Log.d(TAG, "Local data found ");
                        com.pelrotro.divineliturgy.utils.Common.preloadedCommandmentObjects.clear();
                        do {
                            //Database ID
                            itemID = row.getString(row.getColumnIndexOrThrow("_id"));
                            itemTitle = row.getString(row.getColumnIndexOrThrow("comTitle"));
                            itemDesc = row.getString(row.getColumnIndexOrThrow("comDesc"));

                            data = new DataObject(screenKey, itemID, itemTitle, itemDesc, "", "");
                            if (!com.pelrotro.divineliturgy.utils.Common.preloadedCommandmentObjects.contains(data)) {
                                Log.v(TAG, "Adding commandment object at: " + itemID);
                                com.pelrotro.divineliturgy.utils.Common.preloadedCommandmentObjects.add(data);
                            }
                        } while (row.moveToNext());
                        bSuccess = true;
                    }
                    break;
                case "litSeasons":
                    // Now is formatted by getMySQLDate and converted by getUnixTime, both Common
                    // helpers returning strings; the result is parsed as a long in the range test
                    // below.
                    String currentTimestamp = com.pelrotro.divineliturgy.utils.Common.getUnixTime(com.pelrotro.divineliturgy.utils.Common.getMySQLDate(System.currentTimeMillis()));
                    row = db.getSeasons();
                    if (row.moveToFirst()) {
                        Log.d(TAG, "Local data found ");
                        com.pelrotro.divineliturgy.utils.Common.preloadedSeasonObjects.clear();
                        daObj = null;
                        do {
                            //Database ID
                            itemID = row.getString(row.getColumnIndexOrThrow("_id"));
                            itemTitle = row.getString(row.getColumnIndexOrThrow("seasTitle"));
                            itemDesc = row.getString(row.getColumnIndexOrThrow("seasStart"));
                            itemStatus = row.getString(row.getColumnIndexOrThrow("seasEnd"));
                            // The season description goes in the fourth DataObject argument and
                            // the start and end texts in the fifth and sixth.
                            itemCategory = row.getString(row.getColumnIndexOrThrow("seasDesc"));
                            // Reset for every row, as for the rosary.
                            daObj = null;

                            // "all" keeps every row, while any other status keeps only seasons
                            // whose range contains now.
                            if (latestStatus != null && latestStatus.equals("all")) {
                                daObj = new DataObject(screenKey, itemID, itemTitle, itemCategory, itemDesc, itemStatus);
                            } else {
                                Log.v(TAG, "Getting today/current data only");
                                String startUT = com.pelrotro.divineliturgy.utils.Common.getUnixTime(itemDesc);
                                String endUT = com.pelrotro.divineliturgy.utils.Common.getUnixTime(itemStatus);

                                // Both ends are inclusive: with start 100 and end 200, now at 100,
                                // 150 or 200 is kept and 201 is not. A value that does not parse
                                // as a long throws to the outer catch, which ends the loop, so the
                                // method returns false.
                                if (Long.parseLong(currentTimestamp) >= Long.parseLong(startUT) && Long.parseLong(currentTimestamp) <= Long.parseLong(endUT)) {
                                    daObj = new DataObject(screenKey, itemID, itemTitle, itemCategory, itemDesc, itemStatus);
                                }
                            }

                            //Only add stuff which is current
                            try {
                                // This year check also applies in "all" mode. A season whose start
                                // text begins with a year below the current one is dropped even
                                // when the box is checked, and a start text that does not parse
                                // keeps the season through the catch.
                                int itemYr = Integer.parseInt(itemDesc.split("-")[0]);
                                // Only keep seasons starting in the current year or later
                                Log.w(TAG, "Do year comparison for priority. Current: " + itemYr + " versus: " + currentYear);
                                if (itemYr >= currentYear) {
                                    if (daObj != null) {
                                        if (!com.pelrotro.divineliturgy.utils.Common.preloadedSeasonObjects.contains(daObj)) {
                                            com.pelrotro.divineliturgy.utils.Common.preloadedSeasonObjects.add(daObj);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                if (daObj != null) {
                                    if (!com.pelrotro.divineliturgy.utils.Common.preloadedSeasonObjects.contains(daObj)) {
                                        com.pelrotro.divineliturgy.utils.Common.preloadedSeasonObjects.add(daObj);
                                    }
                                }
                            }
                        } while (row.moveToNext());
                        // As with the rosary, true means only that the table had rows; the list
                        // may still be empty after filtering.
                        bSuccess = true;
                    }
                    break;
            }
            // The cursor and db are closed only when the switch finishes without an exception.
            if (row != null) {
                row.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bSuccess;
    }

    /**
     * Rereads every prayer and keeps those whose category equals activeTitle exactly,
     * case-sensitive, replacing the prayer cache before showing it. prayerCategories and the
     * spinner are left alone. It needs db already set by onCreateView. An empty table leaves the
     * cache and the list as they were.
     */
    public void getFilteredPrayers(String activeTitle) {
        Log.d(TAG, "Getting special prayers under: "+activeTitle);
        Cursor row;
        String itemID, itemTitle, itemDesc, itemCategory;
        DataObject data;
        try {
            db.open();
            row = db.getPrayers();
            if (row.moveToFirst()) {
                Log.d(TAG, "Local data found ");
                com.pelrotro.divineliturgy.utils.Common.preloadedPrayerObjects.clear();
                do {
                    //Database ID
                    itemID = row.getString(row.getColumnIndexOrThrow("_id"));
                    itemTitle = row.getString(row.getColumnIndexOrThrow("prTitle"));
                    itemDesc = row.getString(row.getColumnIndexOrThrow("prContent"));
                    itemCategory = row.getString(row.getColumnIndexOrThrow("prCategory"));

                    // The object is built for every row, but only rows of the chosen category are
                    // added.
                    data = new DataObject("prayers", itemID, itemTitle, itemDesc, "", "");
                    if (itemCategory.equals(activeTitle)) {
                        if (!com.pelrotro.divineliturgy.utils.Common.preloadedPrayerObjects.contains(data)) {
                            Log.v(TAG, "Adding "+activeTitle+" prayer of id --->" + itemID);
                            com.pelrotro.divineliturgy.utils.Common.preloadedPrayerObjects.add(data);
                        }
                    }
                } while (row.moveToNext());

                // Cursor and db are closed only after a non-empty read; the list is redrawn from
                // the filtered cache right after.
                row.close();
                db.close();
                displayLocalData("prayers");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the data of one mode from the server and stores it in the local database.
     * */
    static class fetchLiveData extends AsyncTask<String, Void, String> {
        // Server url
        String serverUrl = com.pelrotro.divineliturgy.utils.Common.getServerUrl() + "api/dataQuery_v3.php";
        /**
         * Trimmed mode key, sent as queryMode. The server's result array is read under this same
         * key, and it picks which cache list and table are replaced.
         */
        String dataType = "";

        /**
         * The mode is captured here, so this task keeps its own mode even if currentDataMode
         * changes later.
         */
        fetchLiveData(String dataMode) {
            Log.v(TAG, "Entry into fetchLiveData");
            dataType = dataMode.trim();
        }

        /**
         * Runs on the main thread before the request: it opens the progress dialog and swaps the
         * list for the loading indicator.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdia = new ProgressDialog(appContext, R.style.MyAlertDialogStyle);
            pdia.setMessage(appContext.getString(R.string.fetching_latest_info));
            try {
                // Any exception from show() is swallowed, and loading continues without the
                // dialog.
                pdia.show();
            } catch (Exception ex) {
            }
            loadingBar.setVisibility(View.VISIBLE);
            // The list stays hidden until displayLocalData shows it again or onPostExecute reports
            // no data.
            dataList.setVisibility(View.GONE);
        }

        /**
         * Runs off the main thread. It posts the query, parses a JSON object reply, and only when
         * its "status" is "00" replaces the cache list and the database table with the returned
         * array. It returns the trimmed reply text, which onPostExecute uses to choose between an
         * error toast and a database reload. The varargs param is not read.
         */
        @Override
        protected String doInBackground(String... param) {
            String data = "";
            Log.d(TAG,"FETCHING "+dataType);

            //Request parameters
            Map<String, String> params = new HashMap<>();
            params.put("queryMode",dataType);
            // The request language is the same "chosenLanguage" preference the fragment uses,
            // defaulting to "en".
            params.put("language", new MySharedPreferences(appContext).getSharedPreferences().getString("chosenLanguage", "en"));
            try {
                // The app signature is passed through Common.md5 and URL-encoded. If the encoding
                // is unsupported the parameter is left out and the request still goes.
                params.put("appSignature", URLEncoder.encode(com.pelrotro.divineliturgy.utils.Common.md5(com.pelrotro.divineliturgy.utils.Common.checkAppSignature(appContext)),"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Making a request to url and getting response
            try {
                // Any exception from the post or later steps is logged by the outer catch, and
                // data keeps whatever it last held.
                data = ServerUtilities.postOnline(serverUrl, params);
                Log.d("back to main", "response received is: " + data);
                //Check to makesure data is usable
                if (!TextUtils.isEmpty(data)) {
                    // Trimming lets the two marker replies below match even with surrounding
                    // whitespace.
                    data = data.trim();
                    if (!data.equals("genericError") && !data.equals("null")) {
                        JSONArray saveArray = null;
                        try {

                            // nextValue shows whether the top level is an object; a JSON array, a
                            // plain string or unparsable text leaves saveArray null, so nothing is
                            // stored.
                            Object json = new JSONTokener(data).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject responseObject = new JSONObject(data);
                                // getString throws when "status" is missing; the catch then leaves
                                // saveArray null.
                                String finalResponse = responseObject.getString("status");
                                if(!TextUtils.isEmpty(finalResponse)){
                                    finalResponse = finalResponse.trim();
                                }

                                Log.d(TAG,"Status received is:"+finalResponse);

                                if(!TextUtils.isEmpty(finalResponse)) {
                                    // Only status "00" is read as success, with the rows under a
                                    // key equal to the mode, e.g. {"status":"00","prayers":[...]}.
                                    if (finalResponse.equals("00")) {
                                        saveArray = responseObject.getJSONArray(dataType);
                                        Log.d("Array: ", "size " + saveArray.length());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // An empty array still clears the cache list and deletes the table's rows,
                        // which leaves the mode with no data.
                        if(saveArray != null){
                            //Clear array first
                            switch (dataType) {
                                case "sacraments":
                                    com.pelrotro.divineliturgy.utils.Common.preloadedSacramentObjects.clear();
                                    break;
                                case "commandments":
                                    com.pelrotro.divineliturgy.utils.Common.preloadedCommandmentObjects.clear();
                                    break;
                                case "prayers":
                                    com.pelrotro.divineliturgy.utils.Common.preloadedPrayerObjects.clear();
                                    break;
                                case "massOrder":
                                    com.pelrotro.divineliturgy.utils.Common.preloadedMassOrderObjects.clear();
                                    break;
                                case "holyDays":
                                    com.pelrotro.divineliturgy.utils.Common.preloadedHolyDayObjects.clear();
                                    break;
                                case "rosary":
                                    com.pelrotro.divineliturgy.utils.Common.preloadedRosaryObjects.clear();
                                    break;
                                case "litSeasons":
                                    com.pelrotro.divineliturgy.utils.Common.preloadedSeasonObjects.clear();
                                    break;
                            }
                            try {
                                //Delete all local rows of this data type
                                db.open();
                                // Old rows are deleted before writing, so the table ends up
                                // holding only what this reply contained.
                                switch (dataType) {
                                    case "sacraments":
                                        db.deleteAllSacraments();
                                        break;
                                    case "commandments":
                                        db.deleteAllCommandments();
                                        break;
                                    case "prayers":
                                        db.deleteAllPrayers();
                                        break;
                                    case "massOrder":
                                        db.deleteAllMassOrder();
                                        break;
                                    case "holyDays":
                                        db.deleteAllHolyDays();
                                        break;
                                    case "rosary":
                                        db.deleteAllRosary();
                                        break;
                                    case "litSeasons":
                                        db.deleteAllSeasons();
                                        break;
                                }

                                String entryId = "";
                                String entryTitle = "";
                                String entryContent = "";

                                //Update local cache with new data from server
                                for (int t = 0; t < saveArray.length(); t++) {
                                    //Clear variables first to avoid breaking the app
                                    entryId = "";
                                    entryTitle = "";
                                    entryContent = "";
                                    // Errors are caught per element, so a record missing a key is
                                    // skipped while earlier and later records are still written.
                                    try {
                                        String dateTime;
                                        JSONObject eventObj = saveArray.getJSONObject(t);
                                        switch (dataType) {
                                            case "sacraments":
                                                // The JSON keys differ by mode; for example, a
                                                // sacrament's saId, saTitle and saContent map to
                                                // writeSacrament's three arguments.
                                                entryId = eventObj.getString("saId");
                                                entryTitle = eventObj.getString("saTitle");
                                                entryContent = eventObj.getString("saContent");
                                                db.writeSacrament(entryId, entryTitle, entryContent);
                                                break;
                                            case "commandments":
                                                entryId = eventObj.getString("comId");
                                                entryTitle = eventObj.getString("comTitle");
                                                // For commandments the JSON key is "comDescription",
                                                // while checkDBData reads the stored column as
                                                // comDesc.
                                                entryContent = eventObj.getString("comDescription");
                                                db.writeCommandment(entryId, entryTitle, entryContent);
                                                break;
                                            case "prayers":
                                                entryId = eventObj.getString("prId");
                                                entryTitle = eventObj.getString("prTitle");
                                                entryContent = eventObj.getString("prContent");
                                                String prCategory = eventObj.getString("prCategory");
                                                db.writePrayer(entryId, entryTitle, entryContent, prCategory);
                                                break;
                                            case "massOrder":
                                                entryId = eventObj.getString("actId");
                                                entryTitle = eventObj.getString("actTitle");
                                                entryContent = eventObj.getString("actDescription");
                                                db.writeMOActivity(entryId, entryTitle, entryContent);
                                                break;
                                            case "holyDays":
                                                entryId = eventObj.getString("hdId");
                                                // For holy days the date goes second and the title
                                                // third, the order checkDBData reads back as hdDate
                                                // and hdTitle.
                                                dateTime = eventObj.getString("hdDate");
                                                entryContent = eventObj.getString("hdTitle");
                                                db.writeHolyDay(entryId, dateTime, entryContent);
                                                break;
                                            case "rosary":
                                                //Set values
                                                entryId = eventObj.getString("mystId");
                                                entryTitle = eventObj.getString("mystTitle");
                                                // The rosary reply supplies days as text, and
                                                // checkDBData later matches it against today's day
                                                // name.
                                                String desc = eventObj.getString("mystDescription");
                                                String days = eventObj.getString("mystDays");
                                                String category = eventObj.getString("mystCategory");

                                                db.writeRosary(entryId, entryTitle, desc, days, category);
                                                break;
                                            case "litSeasons":
                                                //Set values
                                                entryId = eventObj.getString("seasId");
                                                entryTitle = eventObj.getString("seasTitle");
                                                // Start and end stay as the server sent them;
                                                // checkDBData converts them with getUnixTime and
                                                // parses the year from the start text.
                                                String start = eventObj.getString("seasStart");
                                                String end = eventObj.getString("seasEnd");
                                                String descript = eventObj.getString("seasDescription");

                                                db.writeSeason(entryId, entryTitle, start, end, descript);
                                                break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // db is closed only when the delete and write loop finish without
                                // an exception reaching this try.
                                db.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The trimmed reply is returned even when nothing was stored, so the default branch of
            // onPostExecute still rereads the database.
            return data;
        }

        /**
         * Runs on the main thread. It dismisses the dialog, then shows an error for "genericError"
         * or "null". Any other reply, including "" or a non-"00" status, rereads the database and
         * shows the result, or a "no data" toast when checkDBData returns false.
         */
        @Override
        public void onPostExecute(String response) {
            pdia.dismiss();
            switch (response) {
                case "genericError":
                    refreshData.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);

                    Toast.makeText(appContext, R.string.generic_error, Toast.LENGTH_LONG).show();
                    break;
                case "null":
                    Log.d(TAG, "Returned message is null");
                    Toast.makeText(appContext, appContext.getString(R.string.no_data), Toast.LENGTH_LONG).show();
                    refreshData.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                    break;
                default:
                    boolean showing = true;
                    //Check the database for the fetched data
                    if (currentDataMode.equals("rosary") || currentDataMode.equals("litSeasons")) {
                        showing = checkDBData(currentDataMode, "today");
                    } else {
                        showing = checkDBData(currentDataMode, "all");
                    }
                    Log.v(TAG, currentDataMode + " is in db? --->" + showing);
                    // With stored data the list is shown and refresh hidden; otherwise refresh
                    // stays visible for another try.
                    if (showing) {
                        displayLocalData(currentDataMode);
                    } else {
                        Toast.makeText(appContext, appContext.getString(R.string.no_data), Toast.LENGTH_LONG).show();
                        refreshData.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        /**
         * Empty; doInBackground does not call publishProgress.
         */
        @Override
        protected void onProgressUpdate(Void... values) {

        }

    }

    /**
     * Shows the cached objects of the given mode in the list
     */
    public static void displayLocalData(String showMode) {
        Log.v(TAG, "Start of checkGospel method");

        // Reset first, so a mode with no case leaves it null and the block below changes nothing.
        listAdapter = null;

        // Each mode wraps its static Common list in an adapter of type "genview"; "notes", "bible"
        // and "" have no case.
        switch (showMode) {
            case "holyDays":
                listAdapter = new Adapter_RecyclerView(appContext, com.pelrotro.divineliturgy.utils.Common.preloadedHolyDayObjects, "genview");
                break;
            case "prayers":
                Log.d(TAG, "Displaying prayers data: " + com.pelrotro.divineliturgy.utils.Common.preloadedPrayerObjects.get(0).getText("title"));
                listAdapter = new Adapter_RecyclerView(appContext, com.pelrotro.divineliturgy.utils.Common.preloadedPrayerObjects, "genview");
                break;
            case "commandments":
                listAdapter = new Adapter_RecyclerView(appContext, com.pelrotro.divineliturgy.utils.Common.preloadedCommandmentObjects, "genview");
                break;
            case "sacraments":
                listAdapter = new Adapter_RecyclerView(appContext, com.pelrotro.divineliturgy.utils.Common.preloadedSacramentObjects, "genview");
                break;
            case "rosary":
                listAdapter = new Adapter_RecyclerView(appContext, com.pelrotro.divineliturgy.utils.Common.preloadedRosaryObjects, "genview");
                break;
            case "massOrder":
                listAdapter = new Adapter_RecyclerView(appContext, com.pelrotro.divineliturgy.utils.Common.preloadedMassOrderObjects, "genview");
                break;
            case "litSeasons":
                listAdapter = new Adapter_RecyclerView(appContext, com.pelrotro.divineliturgy.utils.Common.preloadedSeasonObjects, "genview");
                break;
            case "phrases":
                listAdapter = new Adapter_RecyclerView(appContext, com.pelrotro.divineliturgy.utils.Common.preloadedPhraseObjects, "genview");
                break;
            case "bookmarks":
                listAdapter = new Adapter_RecyclerView(appContext, com.pelrotro.divineliturgy.utils.Common.preloadedBookmarkObjects, "genview");
                break;
            default:
                break;
        }

        try {
            // The view is touched only when both the list view and an adapter exist.
            if (dataList != null && listAdapter != null) {
                dataList.setAdapter(listAdapter);
                // Avoid stacking the same divider on repeated displays
                dataList.removeItemDecoration(itemDecoration);
                dataList.addItemDecoration(itemDecoration);

                // A shown list hides both refresh and loading, which ends any loading state
                // onPreExecute started.
                refreshData.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                dataList.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the host toolbar title to itemTitle, enables the drawer indicator, marks the general
     * view as active and asks the activity to rebuild its menu for "mainmenu". These are static
     * fields of Activity_Main, so they must be set up before this fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "enabling toggle button on stop");
        //Add Item title here.
        Activity_Main.mDrawerToggle.setDrawerIndicatorEnabled(true);
        Activity_Main.myToolbar.getTitle();
        Activity_Main.myToolbar.setTitle(itemTitle);
        Activity_Main.generalViewActive = true;
        Activity_Main.MENU_REQUEST = "mainmenu";
        ((AppCompatActivity)appContext).supportInvalidateOptionsMenu();
    }

    /**
     * Only calls the superclass; the static views and lists keep their references after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only calls the superclass; a running fetch keeps going while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sets the menu request back to "mainmenu" and rebuilds the options menu each time the
     * fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        Activity_Main.MENU_REQUEST = "mainmenu";
        ((AppCompatActivity)appContext).supportInvalidateOptionsMenu();
    }

    /**
     * Marks the general view inactive and empties the shared general search results. The mode
     * lists in Common are left untouched, so the next visit can show them from the cache.
     */
    @Override
    public void onStop() {
        super.onStop();
        //Clear the general search results
        Activity_Main.generalViewActive = false;
        // The list is checked for null and then for size, so a missing list is skipped without
        // error.
        if (com.pelrotro.divineliturgy.utils.Common.preloadedGenSearchObjects != null) {
            if (com.pelrotro.divineliturgy.utils.Common.preloadedGenSearchObjects.size() > 0) {
                com.pelrotro.divineliturgy.utils.Common.preloadedGenSearchObjects.clear();
            }
        }
    }

}
