/*
 * Shows one month of Gospel readings from the local reading database as a vertical list, titled
 * with the month name and year. shownMonthMillis holds an instant inside the shown month; the
 * previous and next arrows shift it by one month and call displaySummary. displaySummary queries
 * the database from that month's first to last millisecond and keeps only Gospel rows. Before
 * anything is shown, the language saved in preferences becomes the default locale and is applied
 * to the resources, so strings and month names follow it. While resumed, a local
 * "broadcastReloadData" broadcast tagged "refreshCalendar" reloads the same month.
 */
package com.pelrotro.divineliturgy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.utils.Adapter_Full_Calendar;
import com.pelrotro.divineliturgy.utils.Common;
import com.pelrotro.divineliturgy.utils.ConnectionDetector;
import com.pelrotro.divineliturgy.utils.DBAdapter;
import com.pelrotro.divineliturgy.utils.DataObject_Reading;
import com.pelrotro.divineliturgy.utils.MySharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class Fragment_Full_Calendar extends Fragment {
    private static final String TAG = "Full_Calendar";

    /**
     * Static, so shared by every instance of this fragment; each onCreateView replaces the
     * context, list view and database adapter.
     */
    private static Context appContext;
    private static RecyclerView dataList;
    private TextView monthTitleView;
    /**
     * Only its year and month are read; the day and time are whatever the last shift left.
     */
    private long shownMonthMillis;
    private static DBAdapter db;
    /**
     * Reused across loads; it is emptied only when the query returns at least one row.
     */
    public ArrayList<DataObject_Reading> fullCalendarData = new ArrayList<>();
    private Locale locale;

    static Boolean isInternetPresent = false; // flag for Internet connection status

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_full_calendar, container, false);
        appContext = getActivity();

        // Defaults to "en" when no language has been chosen.
        String lang = new MySharedPreferences(appContext).getSharedPreferences()
                .getString("chosenLanguage", "en");
        locale = new Locale(Objects.requireNonNull(lang));
        // Setting the default locale and updating the resource configuration reaches beyond this
        // fragment: the default locale applies to the whole process and the resources to the whole
        // app.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        appContext.getResources().updateConfiguration(config, appContext.getResources().getDisplayMetrics());

        /* Initialize the reading db */
        db = new DBAdapter(appContext);
        /* Initialize connection detector class */
        ConnectionDetector cd = new ConnectionDetector(appContext);
        /* Get Connection status */
        isInternetPresent = cd.isConnectingToInternet();

        monthTitleView = v.findViewById(R.id.monthTitle);
        dataList = v.findViewById(R.id.fullCalendarList);
        ImageView prevMonth = v.findViewById(R.id.prevMonth);
        ImageView nextMonth = v.findViewById(R.id.nextMonth);

        dataList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(appContext);
        llm.setOrientation(RecyclerView.VERTICAL);
        dataList.setLayoutManager(llm);

        // Starts at the current month.
        shownMonthMillis = System.currentTimeMillis();
        displaySummary();

        prevMonth.setOnClickListener(v1 -> {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(shownMonthMillis);
            // Calendar.add clamps the day to the new month's length; for example, 31 March minus
            // one month gives 28 February in a non-leap year. Only the month and year are read
            // afterwards.
            c.add(Calendar.MONTH, -1);
            shownMonthMillis = c.getTimeInMillis();
            displaySummary();
        });

        nextMonth.setOnClickListener(v1 -> {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(shownMonthMillis);
            c.add(Calendar.MONTH, 1);
            shownMonthMillis = c.getTimeInMillis();
            displaySummary();
        });

        return v;
    }

    private void displaySummary() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(shownMonthMillis);
        String year = Integer.toString(c.get(Calendar.YEAR));
        // The month name is formatted in the chosen locale, e.g. "March" for "en".
        String month = new SimpleDateFormat("MMMM", locale).format(c.getTime());

        // The query range spans the whole month. For February 2023 the start is 1 February
        // 00:00:00.000 and the end is 28 February 23:59:59.999; each bound is converted with
        // Common.getMySQLDate before it is passed to getCalendarData.
        c.set(Calendar.DATE, c.getActualMinimum(Calendar.DAY_OF_MONTH));
        setTimeToBeginningOfDay(c);
        String start = Common.getMySQLDate(c.getTimeInMillis());

        c.set(Calendar.DATE, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        setTimeToEndOfDay(c);
        String end = Common.getMySQLDate(c.getTimeInMillis());
        try {
            db.open();
            Log.w("Full_Calendar", "Get data from: " + start + " to: " + end + " . Month is: " + month);
            Cursor dbCursor = db.getCalendarData(start, end);
            Log.d("Full_Calendar", "Data returned with cursor size: " + dbCursor.getCount());
            // An empty cursor leaves the list and title showing the previous month and only shows
            // a toast.
            if (dbCursor.moveToFirst()) {
                fullCalendarData.clear();
                do {
                    String id = dbCursor.getString(dbCursor.getColumnIndexOrThrow("_id"));
                    String date = dbCursor.getString(dbCursor.getColumnIndexOrThrow("readingDate"));
                    String theme = dbCursor.getString(dbCursor.getColumnIndexOrThrow("readingTheme"));
                    String category = dbCursor.getString(dbCursor.getColumnIndexOrThrow("readingCategory"));
                    String verses = dbCursor.getString(dbCursor.getColumnIndexOrThrow("readingVerses"));
                    String text = dbCursor.getString(dbCursor.getColumnIndexOrThrow("readingText"));
                    String dayColor = dbCursor.getString(dbCursor.getColumnIndexOrThrow("readingDayColor"));

                    // Rows are kept only when readingCategory is one of these six names; null or
                    // empty categories and any other category are skipped.
                    if (!(TextUtils.isEmpty(category)))
                        if ((category.equals("Gospel")) || (category.equals("Evangelio")) || (category.equals("Injili"))
                                || (category.equals("Evangelho")) || (category.equals("Evangelie")) || (category.equals("Vangelo"))) {
                            fullCalendarData.add(new DataObject_Reading(id, date, theme, category, verses, text, dayColor));
                            Log.v(TAG, "Date for current: " + date);
                        }
                } while (dbCursor.moveToNext());
                dbCursor.close();

                // If rows came back but none matched, the data list has already been cleared, yet
                // the title is not updated and only a toast reports that the month has no
                // readings.
                if (fullCalendarData.size() > 0) {
                    dataList.setAdapter(new Adapter_Full_Calendar(appContext, fullCalendarData));
                    monthTitleView.setText(String.format("%s %s", month, year));
                } else {
                    Toast.makeText(appContext, getString(R.string.no_readings_for) + " " + month + " " + year, Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.w(TAG, "No data to parse in the cursor");
                dbCursor.close();
                Toast.makeText(appContext, getString(R.string.no_readings_for) + " " + month + " " + year, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the calendar to 00:00:00.000 of its current date, in the calendar's time zone.
     */
    private static void setTimeToBeginningOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Moves the calendar to the last millisecond of its current date, so the end bound includes
     * the whole last day.
     */
    private static void setTimeToEndOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registered in onResume and removed here, so refresh requests arrive only while the
        // fragment is resumed; one sent while it is paused is missed.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(reloadReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(TAG,"OnResume - Registering receiver");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(
                reloadReceiver, new IntentFilter("broadcastReloadData"));
    }

    /**
     * Reloads the displayed month when a "refreshCalendar" broadcast arrives.
     */
    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive at broadcast receiver");

            // The sender must supply a String "filterTag" extra; intents without extras are only
            // logged.
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                final String filterTag = bundle.getString("filterTag");
                Log.d(TAG, "Filter type received is: " + filterTag);
                if (!TextUtils.isEmpty(filterTag))
                    if ("refreshCalendar".equals(filterTag)) {
                        displaySummary();
                    }
            } else {
                Log.e(TAG, "bundle is null ");
            }
        }
    };
}
