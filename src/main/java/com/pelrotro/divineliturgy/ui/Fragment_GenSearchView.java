/*
 * Runs a keyword search over the app's local database and lists the matches in a RecyclerView.
 * onCreateView picks the data mode, either from a bundle saved in Activity_Main or from
 * Fragment_GeneralView. It also stores the views in static fields and shows any results already
 * held in Common.preloadedGenSearchObjects. Tapping the search icon calls searchDBData, whose
 * background task turns cursor rows into DataObjects in that shared list; its UI-thread callback
 * then calls displayCacheData to bind the list. The static views are assigned only in
 * onCreateView, so display and search both depend on it having run first.
 */
package com.pelrotro.divineliturgy.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.utils.Adapter_RecyclerView;
import com.pelrotro.divineliturgy.utils.Common;
import com.pelrotro.divineliturgy.utils.ConnectionDetector;
import com.pelrotro.divineliturgy.utils.DBAdapter;
import com.pelrotro.divineliturgy.utils.DataObject;
import com.pelrotro.divineliturgy.utils.DividerItemDecoration;

import java.util.Locale;

public class Fragment_GenSearchView extends Fragment {

    /**
     * Passed as the first argument to DBAdapter.searchGenData and used to pick the switch case
     * that reads each row. Because it is static, it keeps the last mode across fragment instances
     * whenever no bundle overrides it.
     */
    static String currentDataMode   = "prayers";
    /**
     * Replaced by each non-empty term typed into the search field. In this fragment, searchDBData
     * is called only after this field has been set to the typed text.
     */
    static String currentKeyword    = "love";
    /**
     * The context, database adapter and views are static so that the static displayCacheData can
     * reach them. Each call to onCreateView overwrites them with the newest fragment's objects.
     */
    private static Context appContext;
    private static DBAdapter db;
    private static RecyclerView dataList;
    /**
     * A single divider instance is kept so that displayCacheData can remove exactly this object
     * before adding it again.
     */
    private static RecyclerView.ItemDecoration itemDecoration;
    private static ImageView refreshData;
    private static EditText searchField;
    private static ProgressBar loadingBar;

    // flag for Internet connection status
    static Boolean isInternetPresent = false;
    static ConnectionDetector cd;

    /**
     * Set only in onCreateView from checkCacheData and not updated by searches, so the refresh
     * button acts on the list state seen when the view was built.
     */
    boolean    cachePresent       = false;

    private static String TAG = "GEN SEARCH";

    public Fragment_GenSearchView() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gensearchview, container, false);
        // The hosting activity serves as the context for the database adapter, the connection
        // detector, the toasts and the list adapter.
        appContext = getActivity();

        // Initiate the dbadapter
        db = new DBAdapter(appContext);

        // Check the connection status
        cd              = new ConnectionDetector(appContext);
        isInternetPresent = cd.isConnectingToInternet();

        try
        {
            // With no saved bundle, the mode follows Fragment_GeneralView.currentDataMode. An
            // "origin" of "Bible" forces "bible". Any other origin leaves the previous static mode
            // in place, which is "prayers" on first use.
            Bundle thisBundleData = Activity_Main.getBundleData("generalSearchViewData");
            Log.v(TAG, "saved bundle data is: " + thisBundleData);
            if(thisBundleData == null){
                currentDataMode     = Fragment_GeneralView.currentDataMode;
            } else {
                if(thisBundleData.containsKey("origin")
                        && !TextUtils.isEmpty(thisBundleData.getString("origin"))) {
                    if (thisBundleData.getString("origin").equals("Bible"))
                        currentDataMode = "bible";
                }
            }
        }
        catch(Exception e)
        {
            // A failure while reading the bundle is only printed, so the fragment still builds
            // with whatever mode was already set.
            e.printStackTrace();
        }


        dataList            = rootView.findViewById(R.id.genSearchList);
        refreshData         = rootView.findViewById(R.id.refreshButton);
        loadingBar         = rootView.findViewById(R.id.progressBar1);
        // Tells the RecyclerView that changes to the adapter's contents do not change its own
        // size.
        dataList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dataList.setLayoutManager(layoutManager);

        // Created here but attached only in displayCacheData, so the list has no divider until
        // results are first bound.
        itemDecoration = new DividerItemDecoration(appContext, LinearLayoutManager.VERTICAL);

        searchField = rootView.findViewById(R.id.termTxt);
        ImageView searchItem = rootView.findViewById(R.id.searchItem);
        // Focus goes to the term field so the user can start typing at once.
        searchField.requestFocus();

        searchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newKeyword = searchField.getText().toString();
                // An empty field is ignored. The mode used is whatever currentDataMode holds at
                // the moment of the tap, not when the view was built.
                if(!TextUtils.isEmpty(newKeyword)) {
                    Log.v(TAG, "Conduct search with: " + newKeyword + " and mode: " + currentDataMode);
                    currentKeyword = newKeyword;
                    searchDBData(currentDataMode, currentKeyword);
                }
            }
        });

        // Display cached search results if any
        cachePresent  = checkCacheData();
        Log.v(TAG, "Search has cache --->" + cachePresent);
        // Results from an earlier search survive in Common's static list, so reopening this screen
        // shows them without querying the database again.
        if(cachePresent) {displayCacheData();}

        // Show the cached results again, or tell the user there are none
        refreshData.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cachePresent) { displayCacheData(); }
                else { Toast.makeText(appContext, R.string.no_results, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

    /**
     * Returns true only when the shared result list holds at least one item; a size of 0 gives
     * false.
     */
    public boolean checkCacheData(){
        boolean dataPresent = false;
        if(Common.preloadedGenSearchObjects.size() > 0) {
            dataPresent         = true;
        }
        return dataPresent;
    }

    /**
     * Binds the shared result list through a new "gensearch" adapter on every call, so the screen
     * shows whatever searchDBData last left in Common.preloadedGenSearchObjects, including an
     * emptied list. Any exception is printed and the views are left as they were.
     */
    public static void displayCacheData(){
        try {
            Adapter_RecyclerView adapter = new Adapter_RecyclerView(appContext, Common.preloadedGenSearchObjects, "gensearch");
            dataList.setAdapter(adapter);
            // Clearing the pool drops view holders built for the previous adapter so that none is
            // reused for the new adapter's rows.
            dataList.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
            // Avoid stacking the same divider on repeated searches
            dataList.removeItemDecoration(itemDecoration);
            dataList.addItemDecoration(itemDecoration);

            // Hides the refresh button and the spinner once a list is bound, whether or not it has
            // any rows.
            refreshData.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            dataList.setVisibility(View.VISIBLE);


        } catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Runs the query on an AsyncTask background thread and fills the shared list there. The task
     * returns "1" when the cursor had a first row and "0" otherwise. onPreExecute and
     * onPostExecute run on the UI thread before and after that work.
     */
    public void searchDBData(final String dataType, final String keyword) {

        new AsyncTask<Boolean,Void,String>() {
            // Kept as a String: it becomes "1" once the cursor yields a first row and otherwise
            // stays "0". onPostExecute treats an empty value or "0" as no results.
            String localDataExists = "0";

            @Override
            protected String doInBackground(Boolean... networkPreferences) {
                Cursor resultSet = null;
                try{
                    // Open the local db
                    db.open();

                    // Query to get local data
                    resultSet    = db.searchGenData(dataType, keyword);

                    // A null cursor, or one with no first row, takes the no-data branch below.
                    if (resultSet != null && resultSet.moveToFirst()) { // If data does exist
                        localDataExists     = "1";
                        Log.d(TAG, "Local data found ");
                        // The list is cleared only once a row is found, so older results stay in
                        // place until the new rows replace them; the empty branch clears the list
                        // separately.
                        Common.preloadedGenSearchObjects.clear(); // clear search results cache

                        // Each case's inner loop advances the cursor to its end, so the outer
                        // moveToNext then returns false and the outer body runs once. A dataType
                        // that matches no case leaves the outer loop stepping through every row
                        // without adding anything.
                        do {
                            switch (dataType) {
                                case "rosary": {
                                    Log.d(TAG, "Local data found ");
                                    do {
                                        String id               = resultSet.getString(resultSet.getColumnIndexOrThrow("_id"));
                                        String mystTitle        = resultSet.getString(resultSet.getColumnIndexOrThrow("mystTitle"));
                                        String mystDesc         = resultSet.getString(resultSet.getColumnIndexOrThrow("mystDesc"));
                                        String mystDays         = resultSet.getString(resultSet.getColumnIndexOrThrow("mystDays"));
                                        String mystCategory     = resultSet.getString(resultSet.getColumnIndexOrThrow("mystCategory"));
                                        DataObject myst = null;
                                        // If mode is all then include all records
                                        if (keyword == null || !keyword.equals("all")){
                                            String todayTiming  = Common.getCurrentDay().toUpperCase(Locale.US).trim();
                                            Log.v(TAG, "Getting today/current data only: " + todayTiming);
                                            // mystDays may list several days separated by commas.
                                            // For example, "Monday, Thursday" splits into "Monday"
                                            // and " Thursday". Trimming and upper-casing the
                                            // second part gives "THURSDAY", which matches when
                                            // today's value is THURSDAY.
                                            if(mystDays.contains(",")){ // If contains a comma
                                                String daysTime[] = mystDays.split(",");
                                                for(String day : daysTime){
                                                    if(day.toUpperCase(Locale.US).trim().equals(todayTiming))
                                                        myst = new DataObject(dataType, id, mystTitle, mystDesc, mystDays, mystCategory);
                                                }
                                            } else {
                                                if(mystDays.toUpperCase(Locale.US).trim().equals(todayTiming))
                                                myst = new DataObject(dataType, id, mystTitle, mystDesc, mystDays, mystCategory);
                                            }

                                        } else {
                                            myst                = new DataObject(dataType, id, mystTitle, mystDesc, mystDays, mystCategory);
                                        }


                                        // myst stays null when no listed day matches, so that row
                                        // is skipped. The contains check stops an object equal to
                                        // one already listed from being added twice.
                                        if(myst != null && !Common.preloadedGenSearchObjects.contains(myst)){
                                            Log.v(TAG, "Adding rosary object at: " + id);
                                            Common.preloadedGenSearchObjects.add(myst);
                                        }


                                    } while (resultSet.moveToNext());
                                    break;
                                }
                                case "litSeasons": {
                                    Log.d(TAG, "Local data found ");
                                    do {
                                        String id               = resultSet.getString(resultSet.getColumnIndexOrThrow("_id"));
                                        // The title is seasTitle, the description seasDesc, and
                                        // the last two fields hold seasStart and seasEnd as raw
                                        // strings.
                                        String seasTitle        = resultSet.getString(resultSet.getColumnIndexOrThrow("seasTitle"));
                                        String seasStart         = resultSet.getString(resultSet.getColumnIndexOrThrow("seasStart"));
                                        String seasEnd         = resultSet.getString(resultSet.getColumnIndexOrThrow("seasEnd"));
                                        String seasDesc     = resultSet.getString(resultSet.getColumnIndexOrThrow("seasDesc"));
                                        // The current time is passed through Common.getMySQLDate
                                        // and then Common.getUnixTime, so it can be compared with
                                        // the season bounds, which also come from getUnixTime. It
                                        // is recomputed for every row.
                                        String currentTimestamp     = Common.getUnixTime(Common.getMySQLDate(System.currentTimeMillis()));

                                        String startTiming = null;
                                        String endTiming = null;

                                        DataObject thisLitObject = null;
                                        // If mode is all then include all records
                                        if (keyword == null || !keyword.equals("all")){
                                            Log.v(TAG, "Getting today/current data only");
                                            startTiming  = Common.getUnixTime(seasStart);
                                            endTiming   = Common.getUnixTime(seasEnd);
                                            // The bounds are inclusive: a season whose end value
                                            // is 1000 still matches when the current value is
                                            // exactly 1000. If any of the three strings is not
                                            // numeric, parseLong throws, the catch below ends the
                                            // whole pass, and the rows read so far stay in the
                                            // list with the flag already set to "1".
                                            if(Long.parseLong(currentTimestamp) >= Long.parseLong(startTiming)
                                            && Long.parseLong(currentTimestamp) <= Long.parseLong(endTiming)){
                                                thisLitObject = new DataObject(dataType, id, seasTitle, seasDesc, seasStart, seasEnd);
                                            }
                                        } else {
                                            thisLitObject                = new DataObject(dataType, id, seasTitle, seasDesc, seasStart, seasEnd);
                                        }

                                        if(thisLitObject != null && !Common.preloadedGenSearchObjects.contains(thisLitObject)){
                                            Log.v(TAG, "Adding season object at: " + id);
                                            Common.preloadedGenSearchObjects.add(thisLitObject);
                                        }


                                    } while (resultSet.moveToNext());
                                    break;
                                }
                                case "phrases": {
                                    do {
                                        String id               = resultSet.getString(resultSet.getColumnIndexOrThrow("_id"));
                                        String phText        = resultSet.getString(resultSet.getColumnIndexOrThrow("phText"));
                                        String phLastShownTime         = resultSet.getString(resultSet.getColumnIndexOrThrow("phLastShownTime"));
                                        String phFavourite         = resultSet.getString(resultSet.getColumnIndexOrThrow("phFavourite"));


                                        // Only phrases whose favourite value is "1" are listed; a
                                        // null, empty or other value is skipped. The phrase text
                                        // fills both text positions of the DataObject.
                                        if(!TextUtils.isEmpty(phFavourite) && phFavourite.equals("1")) {
                                            DataObject phObject = new DataObject(dataType, id, phText, phText, phLastShownTime, "");
                                            if(!Common.preloadedGenSearchObjects.contains(phObject)){
                                                Common.preloadedGenSearchObjects.add(phObject);
                                            }
                                        }


                                    } while (resultSet.moveToNext());
                                    break;
                                }
                                case "holyDays": {
                                    Log.d(TAG, "Local data found ");
                                    do {
                                        String id               = resultSet.getString(resultSet.getColumnIndexOrThrow("_id"));
                                        String hdDate        = resultSet.getString(resultSet.getColumnIndexOrThrow("hdDate"));
                                        String hdTitle         = resultSet.getString(resultSet.getColumnIndexOrThrow("hdTitle"));


                                        // Holy days have no description, so an empty string fills
                                        // that position and the date goes after it.
                                        DataObject thisHDObject = new DataObject(dataType, id, hdTitle, "", hdDate, "");
                                        if(!Common.preloadedGenSearchObjects.contains(thisHDObject)){
                                            Common.preloadedGenSearchObjects.add(thisHDObject);
                                        }


                                    } while (resultSet.moveToNext());
                                    break;
                                }
                                case "prayers": {
                                    Log.d(TAG, "Local data found ");
                                    do {
                                        String id               = resultSet.getString(resultSet.getColumnIndexOrThrow("_id"));
                                        // The prayer name is read from the prTitle column.
                                        String prName        = resultSet.getString(resultSet.getColumnIndexOrThrow("prTitle"));
                                        String prContent         = resultSet.getString(resultSet.getColumnIndexOrThrow("prContent"));


                                        DataObject prayersObject = new DataObject(dataType, id, prName, prContent, "", "");
                                        if(!Common.preloadedGenSearchObjects.contains(prayersObject)){
                                            Log.v(TAG, "Adding prayer id --->" + id);
                                            Common.preloadedGenSearchObjects.add(prayersObject);
                                        }


                                    } while (resultSet.moveToNext());
                                    break;
                                }
                                case "bible": {
                                    do {
                                        String id               = resultSet.getString(resultSet.getColumnIndexOrThrow("_id"));
                                        String bkTitle        = resultSet.getString(resultSet.getColumnIndexOrThrow("bkTitle"));
                                        String bkChapter        = resultSet.getString(resultSet.getColumnIndexOrThrow("bkChapter"));
                                        String bkContent         = resultSet.getString(resultSet.getColumnIndexOrThrow("bkContent"));

                                        // The chapter is stored after the content, in the position
                                        // that other cases use for dates or days.
                                        DataObject bibleObject = new DataObject(dataType, id, bkTitle, bkContent, bkChapter, "");
                                        if(!Common.preloadedGenSearchObjects.contains(bibleObject)){
                                            Log.v(TAG, "Adding Bible content object at: " + bkTitle);
                                            Common.preloadedGenSearchObjects.add(bibleObject);
                                        }


                                    } while (resultSet.moveToNext());
                                    break;
                                }
                                case "massOrder": {
                                    Log.d(TAG, "Local data found ");
                                    do {
                                        String id               = resultSet.getString(resultSet.getColumnIndexOrThrow("_id"));
                                        String actTitle        = resultSet.getString(resultSet.getColumnIndexOrThrow("actTitle"));
                                        String actDesc         = resultSet.getString(resultSet.getColumnIndexOrThrow("actDesc"));


                                        DataObject massObject = new DataObject(dataType, id, actTitle, actDesc, "", "");
                                        if(!Common.preloadedGenSearchObjects.contains(massObject)){
                                            Common.preloadedGenSearchObjects.add(massObject);
                                        }
                                    } while (resultSet.moveToNext());
                                    break;
                                }
                                case "sacraments": {
                                    do {
                                        String id               = resultSet.getString(resultSet.getColumnIndexOrThrow("_id"));
                                        String saName        = resultSet.getString(resultSet.getColumnIndexOrThrow("saTitle"));
                                        String saContent         = resultSet.getString(resultSet.getColumnIndexOrThrow("saContent"));

                                        DataObject sacramentsObject = new DataObject(dataType, id, saName, saContent, "", "");
                                        if(!Common.preloadedGenSearchObjects.contains(sacramentsObject)){
                                            Log.v(TAG, "Adding sacrament object at: " + id);
                                            Common.preloadedGenSearchObjects.add(sacramentsObject);
                                        }


                                    } while (resultSet.moveToNext());
                                    break;
                                }
                                case "commandments": {
                                    do {
                                        String id               = resultSet.getString(resultSet.getColumnIndexOrThrow("_id"));
                                        String comName        = resultSet.getString(resultSet.getColumnIndexOrThrow("comTitle"));
                                        // The description is read from the comDesc column.
                                        String comContent         = resultSet.getString(resultSet.getColumnIndexOrThrow("comDesc"));

                                        DataObject comObject = new DataObject(dataType, id, comName, comContent, "", "");
                                        if(!Common.preloadedGenSearchObjects.contains(comObject)){
                                            Log.v(TAG, "Adding commandment object at: " + id);
                                            Common.preloadedGenSearchObjects.add(comObject);
                                        }


                                    } while (resultSet.moveToNext());
                                    break;
                                }
                                case "bookmarks": {
                                    Log.d(TAG, "Local data found ");
                                    do {
                                        String id               = resultSet.getString(resultSet.getColumnIndexOrThrow("_id"));
                                        String bmText        = resultSet.getString(resultSet.getColumnIndexOrThrow("bmText"));
                                        String bmDate        = resultSet.getString(resultSet.getColumnIndexOrThrow("bmDate"));


                                        // Bookmarks have an empty title; the bookmarked text sits
                                        // in the description position, followed by its date.
                                        DataObject bookmarksObject = new DataObject(dataType, id, "", bmText, bmDate, "");
                                        if(!Common.preloadedGenSearchObjects.contains(bookmarksObject)){
                                            Common.preloadedGenSearchObjects.add(bookmarksObject);
                                        }
                                    } while (resultSet.moveToNext());
                                    break;
                                }
                            }

                        } while (resultSet.moveToNext());


                    } else {
                        Log.e(TAG, "No local data found ");
                        localDataExists = "0";
                        // An earlier search's results must not stay under the no-results toast
                        Common.preloadedGenSearchObjects.clear();
                    }

                } catch (Exception e){
                    // Any database or parsing error is only printed. The task still returns the
                    // current flag, so onPostExecute decides whether to show the toast based on
                    // how far the pass got.
                    e.printStackTrace();
                } finally {
                    // The cursor is closed on every path, including after an exception partway
                    // through the loop.
                    if (resultSet != null) {
                        resultSet.close();
                    }
                }

                return localDataExists;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The spinner is shown and the list hidden before the background query starts.
                loadingBar.setVisibility(View.VISIBLE);
                dataList.setVisibility(View.GONE);
            }

            public void onPostExecute(String localDataExists) {
                Log.d(TAG, "Post local db search with data exists: " + localDataExists);
                // An empty value or "0" means the cursor returned no row, or the pass failed
                // before any row was read.
                if(TextUtils.isEmpty(localDataExists) || localDataExists.equals("0")) {
                    Toast.makeText(appContext, R.string.no_results, Toast.LENGTH_SHORT).show();
                }

                // Called even when nothing was found, so the list shows the emptied results.
                displayCacheData();

                // Repeats the visibility changes from displayCacheData, so the spinner is also
                // hidden when binding threw and was caught there.
                loadingBar.setVisibility(View.GONE);
                dataList.setVisibility(View.VISIBLE);

            }

        }.execute(null, null, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "Disabling toggle button");
        // While this screen is started, the drawer indicator is off and the toolbar title is the
        // search label. genSearchViewActive is set true here and set false again in onStop.
        Activity_Main.mDrawerToggle.setDrawerIndicatorEnabled(false);
        Activity_Main.myToolbar.getTitle();
        Activity_Main.myToolbar.setTitle(getString(R.string.search));
        Activity_Main.genSearchViewActive     = true;
    }

    // No instance state is saved
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStop() {
        super.onStop();
        Activity_Main.genSearchViewActive     = false;
        // Passes null to saveBundleData under the same key that onCreateView reads with
        // getBundleData.
        Activity_Main.saveBundleData("generalSearchViewData", null);

    }

    /**
     * onPause and onResume only call the superclass; the static views and results stay assigned
     * across them.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only forwards to the superclass. Nothing here clears Common.preloadedGenSearchObjects, so
     * the results outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
