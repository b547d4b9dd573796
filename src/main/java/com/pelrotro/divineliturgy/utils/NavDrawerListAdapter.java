/*
 * Supplies rows for a navigation drawer list. Position 0 becomes a header with a checkbox for a
 * dynamic header colour, and every other position shows the icon and title of its NavDrawerItem.
 * The checkbox state lives in the preference PREFS_DYNAMIC_HEADER_BG. When it is on, the header
 * takes its colour from the static Activity_Main.readingDayColorInt.
 */
package com.pelrotro.divineliturgy.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.ui.Activity_Main;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {

    private static final String TAG = "Adap_NavDrawerList";

    private Context context;
    /**
     * Item 0 is counted in getCount, but its icon and title are never shown because that position
     * draws the header.
     */
    private ArrayList<NavDrawerItem> navDrawerItems;

    //Shared preferences
    private MySharedPreferences msPreferences;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
        this.context = context;
        this.navDrawerItems = navDrawerItems;
        msPreferences = new MySharedPreferences(context);
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id equals the position, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh row is inflated on every call, so a recycled header
        // is never reused as an item row or the reverse.
        View rowView;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (position == 0) {
            rowView = mInflater.inflate(R.layout.sidenavheader, parent, false);

            RelativeLayout entireSideBarHeader = rowView.findViewById(R.id.entireSideBarHeader);

            TextView headerTitle = rowView.findViewById(R.id.titleView);
            CheckBox dynamicColorState = rowView.findViewById(R.id.dynamicColorState);

            //Check our current status
            if (msPreferences.getSharedPreferences().getBoolean(MySharedPreferences.PREFS_DYNAMIC_HEADER_BG, false)) {
                dynamicColorState.setChecked(true);
                try {
                    // Zero means no colour has been set, so the header keeps its layout
                    // background. A white background gets black title text, and any other colour
                    // gets white text.
                    if (Activity_Main.readingDayColorInt != 0) {
                        Log.v(TAG, "Set header background color to: " + Activity_Main.readingDayColorInt);
                        entireSideBarHeader.setBackgroundColor(Activity_Main.readingDayColorInt);
                        if (Activity_Main.readingDayColorInt == Color.WHITE) {
                            headerTitle.setTextColor(Color.BLACK);
                        } else {
                            headerTitle.setTextColor(Color.WHITE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                dynamicColorState.setChecked(false);
            }

            dynamicColorState.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The listener runs after the click has toggled the box, so isChecked is the
                    // new state. The header colour is only redrawn when getView runs again.
                    if (dynamicColorState.isChecked()) {

                        msPreferences.getMainEditor().putBoolean(MySharedPreferences.PREFS_DYNAMIC_HEADER_BG, true).apply();

                        Toast.makeText(context, context.getString(R.string.dynamic_header_enabled), Toast.LENGTH_SHORT).show();

                    } else {
                        msPreferences.getMainEditor().putBoolean(MySharedPreferences.PREFS_DYNAMIC_HEADER_BG, false).apply();

                        Toast.makeText(context, context.getString(R.string.dynamic_header_disabled), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The shared font is applied only when one has been loaded; otherwise the layout's
            // typeface stays.
            if(Common.myFont != null) {
                headerTitle.setTypeface(Common.myFont);
            }

        } else {
            rowView = mInflater.inflate(R.layout.drawer_list_item, parent, false);

            ImageView imgIcon = rowView.findViewById(R.id.icon);
            TextView txtTitle = rowView.findViewById(R.id.title);

            if(Common.myFont != null) {
                txtTitle.setTypeface(Common.myFont);
            }

            // getIcon supplies a drawable resource id and getTitle the label for this position.
            imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
            txtTitle.setText(navDrawerItems.get(position).getTitle());
        }

        return rowView;
    }
}
