/*
 * Binds a list of DataObject_Reading rows to date and theme cards in a RecyclerView. Each card
 * shows the day of the month and the weekday, outlines today's date, styles Sundays differently
 * and tints the date box from the row's "color" value. Tapping a card stores its date in
 * Fragment_Daily_Readings.newUserDate and then sends the local broadcasts "broadcastReloadData"
 * and "broadcastAllCalendar". The dataset field is static, so each new adapter replaces the list
 * that every instance reads.
 */
package com.pelrotro.divineliturgy.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.ui.Fragment_Daily_Readings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Adapter_Full_Calendar extends RecyclerView.Adapter<Adapter_Full_Calendar.DataObjectHolder> {

    private static final String TAG = "FullCalendar";
    /**
     * Static, so the constructor's assignment also changes what older adapters return from
     * getItemCount and bind.
     */
    private static ArrayList<DataObject_Reading> mDataset = new ArrayList<>();
    private Context appContext = null;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Computed once when the adapter is built and compared with each row's "date" by exact string
     * equality, so an adapter kept past midnight still outlines the earlier day.
     */
    private String dateToday = Common.getMySQLDate(System.currentTimeMillis());

    public Adapter_Full_Calendar(Context appContext, ArrayList<DataObject_Reading> dataset) {
        this.appContext = appContext;
        mDataset = dataset;

        // inFormat is declared further down; onBindViewHolder parses with it, so it must be set
        // here before any bind.
        inFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    // Create new views (invoked by the layout manager)
    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_date_theme_item, parent, false);

        return new DataObjectHolder(v);
    }

    private SimpleDateFormat inFormat;

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        if (Common.myFont != null) {
            holder.dateView.setTypeface(Common.myFont);
            holder.themeView.setTypeface(Common.myFont);
        }

        DataObject_Reading data = mDataset.get(position);
        String fullDate = data.getValue("date");
        // The date needs at least three dash-separated parts. For example, "2018-06-08" gives
        // dayOfMonth "08".
        String[] dateParts = fullDate.split("-"); // e.g. 2018-06-08
        String dayOfMonth = dateParts[2];
        // 8 lies outside Calendar's 1 to 7 weekday range, so a date that fails to parse is never
        // styled as Sunday and its weekday label stays empty.
        int dayOfWeek = 8;
        String dateDay = "";
        try {
            Date date = inFormat.parse(fullDate);
            // "EEE" gives the short weekday name in the default locale; in English, "2018-06-08"
            // becomes "Fri".
            SimpleDateFormat outFormat = new SimpleDateFormat("EEE", Locale.getDefault());
            dateDay = outFormat.format(date);

            Calendar cal = Calendar.getInstance();
            // Calendar.getInstance and SimpleDateFormat both use the default time zone, so the
            // parsed midnight falls on the same calendar day.
            cal.setTimeInMillis(sdf.parse(fullDate).getTime());
            dayOfWeek = cal.get(Calendar.DAY_OF_WEEK); // 1 = Sunday ... 7 = Saturday
        } catch (ParseException e) {
            e.printStackTrace();
        }

//        Highlight today's date
        if (!TextUtils.isEmpty(dateToday) && dateToday.equals(fullDate)) {
            holder.innerWrapper.setBackgroundResource(R.drawable.background_rounded_orange_stroke);
        } else {
            // Resource 0 removes the outline, so a recycled holder does not keep the previous
            // row's highlight.
            holder.innerWrapper.setBackgroundResource(0);
        }

        String themeTitle = data.getValue("theme");
        // Sunday rows get an uppercase weekday and theme in the primary colour; other days get a
        // title-cased theme in black.
        if (dayOfWeek == Calendar.SUNDAY) {//Sunday
            dateDay = dateDay.toUpperCase();
            themeTitle = themeTitle.toUpperCase();

            holder.themeView.setTextColor(appContext.getColor(R.color.colorPrimary));
        } else {
            themeTitle = Common.toTitleCase(themeTitle);

            holder.themeView.setTextColor(appContext.getColor(R.color.Black));
        }
        // Day and weekday go on two lines, for example "08\nFri".
        holder.dateView.setText(String.format("%s\n%s", dayOfMonth, dateDay));
        holder.themeView.setText(themeTitle);

        // Any colour value other than these four clears the background, so a recycled holder does
        // not keep the previous row's colour.
        switch (data.getValue("color")) {
            case "Green":
                holder.dateView.setBackgroundColor(Color.rgb(90, 219, 87));
                break;
            case "Red":
                holder.dateView.setBackgroundColor(Color.rgb(244, 42, 27));
                break;
            case "Violet":
                holder.dateView.setBackgroundColor(Color.rgb(210, 40, 225));
                break;
            case "White":
                holder.dateView.setBackgroundColor(Color.WHITE);
                break;
            default:
                holder.dateView.setBackgroundResource(0);
                break;
        }

        // Kept on the holder so the click handler knows which date was tapped.
        holder.viewItemDate = fullDate;
        Log.v(TAG, "Setting full date to: " + fullDate + " Date digit: " + dayOfMonth
                + " and theme: " + data.getValue("theme"));
        holder.itemPosition = String.valueOf(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    class DataObjectHolder extends RecyclerView.ViewHolder {
        LinearLayout entireDateThemeBg; //whole card
        RelativeLayout innerWrapper;
        TextView dateView, themeView;
        String viewItemDate = "";
        String itemPosition = "0";

        DataObjectHolder(View itemView) {
            super(itemView);

            entireDateThemeBg = itemView.findViewById(R.id.entireDateThemeBg);
            innerWrapper = itemView.findViewById(R.id.innerWrapper);

            dateView = itemView.findViewById(R.id.dateView);
            themeView = itemView.findViewById(R.id.themeView);

            itemView.setOnClickListener(view -> {
                try {
                    // The date is stored before either broadcast is sent.
                    Fragment_Daily_Readings.newUserDate = viewItemDate;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.v(TAG, "send broadcast to change reading");
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
                Intent intent = new Intent("broadcastReloadData");
                intent.putExtra("filterTag", "refreshCalendar");
                lbm.sendBroadcast(intent);

                Intent intent2 = new Intent("broadcastAllCalendar");
                intent2.putExtra("filterTag", "alterCalendarTabs");
                // The second broadcast always carries itemId 0.
                intent2.putExtra("itemId", 0);
                lbm.sendBroadcast(intent2);
            });
        }
    }

}
