/*
 * Lets the user search the local readings by keyword and shows each match as a ready-made row view
 * in a list. onCreateView stores the widgets in static fields, shows any rows left in
 * Common.preloadedSearchObjects by an earlier search, and wires the submit and refresh buttons. A
 * submit starts a background task: it first checks off the main thread whether anything matches,
 * then on the main thread queries again, inflates one row per match into the shared list and calls
 * displayCacheData to bind it. The static displayCacheData relies on the widget fields, so it only
 * works after onCreateView has set them.
 */
package com.pelrotro.divineliturgy.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.utils.Adapter_Custom_Array;
import com.pelrotro.divineliturgy.utils.Common;
import com.pelrotro.divineliturgy.utils.ConnectionDetector;
import com.pelrotro.divineliturgy.utils.DBAdapter;

public class Fragment_SearchView extends Fragment {

	/**
	 * Static so the static displayCacheData can reach the widgets; each onCreateView replaces them
	 * with the newest view's widgets.
	 */
	private static EditText searchField;
	private static DBAdapter db;
	static ConnectionDetector cd;
	static Boolean isInternetPresent = false;
	private static Context appContext;
	private static String TAG = "SEARCH VIEW";
    /**
     * Overwritten with the trimmed search box text on every submit, before any search runs.
     */
    static String currentKeyword = "love";
	private static LayoutInflater globalInflater;
	private static ViewGroup parentItem;
	private static ListView dataList;
	private static ProgressBar loadingBar;
    private static ImageView refreshData;

    /**
     * Set once, when the view is created; a search that later fills the cache does not update it,
     * so refresh uses the value from creation time.
     */
    boolean cachePresent = false;
    public Fragment_SearchView() {
		// Required empty public constructor
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_searchview, container, false);
		// The hosting activity; it is later cast to AppCompatActivity for its inflater and for the
		// menu rebuild in onStart.
		appContext = getActivity();
		
		db = new DBAdapter(appContext);
		cd = new ConnectionDetector(appContext);
		isInternetPresent = cd.isConnectingToInternet();
		
		// Kept so the search task can inflate row views after onCreateView has returned.
		globalInflater = ((AppCompatActivity)appContext).getLayoutInflater();
		
		dataList = view.findViewById(R.id.searchList);
        refreshData = view.findViewById(R.id.refreshButton);
		loadingBar = view.findViewById(R.id.progressBar1);
		parentItem = view.findViewById(R.id.catsBg);

		searchField = view.findViewById(R.id.termTxt);
		ImageView searchButton = view.findViewById(R.id.submit);
		searchButton.setOnClickListener(view1 -> {
            // Trimmed first, so input of only spaces counts as empty and shows the prompt instead
            // of starting a search.
            currentKeyword = searchField.getText().toString().trim();
            if(!TextUtils.isEmpty(currentKeyword)) {
                searchDBData(currentKeyword);
            } else {
                Toast.makeText(appContext, getString(R.string.please_enter_text_to_search), Toast.LENGTH_SHORT).show();
            }

        });

        // Rows from an earlier search stay in Common, so reopening this screen shows them again
        // without a database query.
        cachePresent = checkCacheData();
        Log.v(TAG, "Search has cache --->" + cachePresent);
        if(cachePresent) {
            displayCacheData();
        }


        // Refresh only rebinds the list from the shared cache; it never queries the database
        // again.
        refreshData.setOnClickListener(view12 -> {
            if (cachePresent) {
                displayCacheData();
            } else {
                Toast.makeText(appContext, R.string.no_results, Toast.LENGTH_SHORT).show();
            }
        });
		
		return view;
	}
	
	@SuppressWarnings("ConstantConditions")
	@Override
	public void onStart() {
	    super.onStart();
	    Log.d(TAG, "Disabling toggle button");
	    // Hides the drawer indicator, marks search mode on the activity and sets the menu key to
	    // "nomenu", then asks for the options menu to be rebuilt so that key is read.
	    Activity_Main.mDrawerToggle.setDrawerIndicatorEnabled(false);
        Activity_Main.myToolbar.setTitle(getString(R.string.search));
	    Activity_Main.searchViewActive = true;
        Activity_Main.MENU_REQUEST = "nomenu";
	    ((AppCompatActivity)appContext).supportInvalidateOptionsMenu();
	}
	/**
	 * Empty body without a super call, so this fragment adds nothing to the saved state.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
    }

	@Override
    public void onStop() {
        super.onStop();
		// Undoes the flag set in onStart, so the activity knows the search screen is no longer
		// showing.
		Activity_Main.searchViewActive = false;
    }
	
	@Override
	public void onPause() {
	  super.onPause();
	}

	@Override
	  public void onResume() {
	    super.onResume();
	  }
	
	@Override
	public void onDestroy(){
	    super.onDestroy();

	}

	/**
	 * Reads the shared list without a null check, unlike displayCacheData.
	 */
	public boolean checkCacheData() {
        return Common.preloadedSearchObjects.size() > 0;
	}

    /**
     * Static so the search task can call it. An empty list takes the current adapter away, so the
     * visible list is empty. Any exception is only printed.
     */
    public static void displayCacheData() {
        try {
            View[] listViews = null;

            // The adapter takes a View array, so the cached views are copied into one; with 3
            // cached rows the adapter gets an array of length 3.
            if(Common.preloadedSearchObjects != null && Common.preloadedSearchObjects.size() > 0) {
                listViews = new View[Common.preloadedSearchObjects.size()];
                listViews = Common.preloadedSearchObjects.toArray(listViews);
            }

            if(listViews != null && listViews.length > 0) {
                Adapter_Custom_Array dataAdapter = new Adapter_Custom_Array(appContext, "calendar", listViews);
                dataList.setAdapter(dataAdapter);
            } else {
                dataList.setAdapter(null);
            }

            // Always ends the loading state that onPreExecute started, and hides the refresh
            // button once a list is shown.
            refreshData.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            dataList.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Searches in two passes: doInBackground only checks whether any row matches, then
	 * onPostExecute runs the same query again on the main thread to build the row views. Each call
	 * creates and starts a new task.
	 */
	public void searchDBData(final String keyword) {

		class PerformBackgroundTask extends AsyncTask<Boolean, Void, String> {
		    private PerformBackgroundTask() {

			    }

            /**
             * String flag, "1" when the query found a row and "0" otherwise; it stays "0" if the
             * query throws.
             */
            String localDataExists = "0";
			@Override
			protected String doInBackground(Boolean... dataExists) {
                try {
                    db.open();

                    Cursor c = db.searchData(keyword);
                    if (c.moveToFirst()) {
                        localDataExists = "1";
                    } else {
                        Log.e(TAG, "No local data found ");
                        localDataExists = "0";
                    }
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
				return localDataExists;
			}
			
			/**
			 * Runs on the main thread before doInBackground; the spinner and hidden list are
			 * reversed by displayCacheData and the lines after it.
			 */
			protected void onPreExecute() {
				super.onPreExecute();
				loadingBar.setVisibility(View.VISIBLE);
				dataList.setVisibility(View.GONE);
			}

			@SuppressWarnings("null")
			@Override
            public void onPostExecute(String returnedString) {
                Log.d(TAG, "Post local db search with data exists: " + returnedString);
                // Emptied before filling, so rows from the previous search never mix with this
                // one; when nothing matches, the list ends up empty.
                Common.preloadedSearchObjects.clear();
			    if(!TextUtils.isEmpty(returnedString) && returnedString.equals("1")) {

                    Cursor c = null;
                    try {
                        db.open();

                        c = db.searchData(keyword);

                        if (c.moveToFirst()) {
                            localDataExists = "1";
                            Log.d(TAG, "Local data found ");

                        do {
                            View rowView;

                            // parentItem is passed only so the row gets layout params; false keeps
                            // the row detached so the adapter can own it.
                            rowView = globalInflater.inflate(R.layout.template_row_readings, parentItem, false);

                            TextView titleView = rowView.findViewById(R.id.titleRow);
                            TextView contentView = rowView.findViewById(R.id.contentRow);

                            if (Common.myFont != null) {
                                titleView.setTypeface(Common.myFont);
                                contentView.setTypeface(Common.myFont);
                            }

                            // Columns are looked up by name; a missing column throws, and the
                            // catch below stops the loop with the rows added so far.
                            String pId = c.getString(c.getColumnIndexOrThrow("_id"));
                            String pDate = c.getString(c.getColumnIndexOrThrow("readingDate"));
                            String rCategory = c.getString(c.getColumnIndexOrThrow("readingCategory"));
                            String rVerse = c.getString(c.getColumnIndexOrThrow("readingVerses"));
                            String rText = c.getString(c.getColumnIndexOrThrow("readingText"));
                            String rDayColor = c.getString(c.getColumnIndexOrThrow("readingDayColor"));

                            // Colour names other than these four keep the template's background. A
                            // null rDayColor throws, and the catch below then ends the loop, keeping
                            // the rows already added.
                            switch (rDayColor){
                                case "White":
                                  rowView.setBackgroundColor(Color.WHITE);
                                  break;
                                case "Violet":
                                    rowView.setBackgroundColor(Color.rgb(210, 40, 225));
                                    break;
                                case "Red":
                                    rowView.setBackgroundColor(Color.rgb(244, 42, 27));
                                    break;
                                case "Green":
                                    rowView.setBackgroundColor(Color.rgb(90, 219, 87));
                                    break;
                                default:
                                    //no background setting
                                    break;
                            }

                            // The record's _id becomes the view id and its reading date the tag,
                            // so a tapped row carries both; a non-numeric _id throws and ends the
                            // loop.
                            rowView.setId(Integer.parseInt(pId));
                            rowView.setTag(pDate);

                            // Title is category and verses joined by " - ", so category "A" and
                            // verses "B" show as "A - B".
                            titleView.setText(rCategory + " - " + rVerse);

                            contentView.setText(rText);

                            //add to arraylist of preloaded search objects
                            if (!Common.preloadedSearchObjects.contains(rowView)) {
                                Common.preloadedSearchObjects.add(rowView);
                            }
                        } while (c.moveToNext());
                    } else {
                            Log.e(TAG, "No local data found ");
                            localDataExists = "0";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }

                } else {
			        //Toast no result
                    Toast.makeText(appContext, R.string.no_results, Toast.LENGTH_SHORT).show();
                }

                // Runs on every outcome, so an empty or failed search shows the now empty list
                // instead of the old rows.
                displayCacheData();
                loadingBar.setVisibility(View.GONE);
                dataList.setVisibility(View.VISIBLE);
			}

		}
		
		PerformBackgroundTask performBackgroundTask = new PerformBackgroundTask();

		// doInBackground never reads its Boolean arguments, so nulls are passed.
		performBackgroundTask.execute(null, null, null);

	}
}
