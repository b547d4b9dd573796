/*
 * Renders one day's readings, read live from the owning fragment's oneDayReadings list, and lets
 * the user either open a reading or pick several to share. A long press toggles selection mode:
 * checkBoxShown shows the row checkboxes and swaps the row click from opening a reading to
 * toggling it. itemsToShare holds the picked readings. Each change redraws the list and asks the
 * activity to rebuild its options menu. Unless premium or temporary ad-free mode is on, the row at
 * position 1 shows a banner ad when a connection is available.
 */
package com.pelrotro.divineliturgy.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.ui.Fragment_Daily_Readings;
import com.pelrotro.divineliturgy.ui.Fragment_SingleView;

import java.util.ArrayList;

public class Adapter_Day_Readings extends BaseAdapter {
    static String TAG="AD_READINGS";
    /**
     * Count and items are read from this fragment's list on every call and no copy is kept, so
     * changes to that list show after notifyDataSetChanged.
     */
    private final Fragment_Daily_Readings fragReference;
    private final String dataOrigin;
    private final Context appContext;
    private final ConnectionDetector connDetector;
    public boolean checkBoxShown=false;
    /**
     * Readings picked for sharing; membership is tested with contains, which relies on
     * DataObject_Reading equality, and a reading is added only if not already present.
     */
    public ArrayList<DataObject_Reading> itemsToShare=new ArrayList<DataObject_Reading>();

    public Adapter_Day_Readings(Context context, String origin, Fragment_Daily_Readings fragRef, ConnectionDetector connDetector) {
        appContext=context;
        dataOrigin=origin;
        fragReference=fragRef;
        this.connDetector=connDetector;
        Log.v(TAG,"in adapter with data of size: "+fragRef.oneDayReadings.size());
    }

    @Override
    public int getCount() {
        return fragReference.oneDayReadings.size();
    }

    @Override
    public DataObject_Reading getItem(int i) {
        return fragReference.oneDayReadings.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowItem=null;
        Log.v(TAG,"in adapter pre inflate view at position "+position);

        // Rows are recycled, so every piece of row state below (checkbox visibility, tags,
        // listeners, ad visibility) is set on each call rather than only at inflation.
        if(convertView==null){
            rowItem= LayoutInflater.from(parent.getContext()).inflate(R.layout.template_row_readings_advert,parent,false);
            rowItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }else{
            rowItem=convertView;
        }

        CheckBox cbShare=rowItem.findViewById(R.id.checkBox);
        TextView titleRow=rowItem.findViewById(R.id.titleRow);
        TextView contentRow=rowItem.findViewById(R.id.contentRow);
        AdView advertView=rowItem.findViewById(R.id.adView);
        FrameLayout adViewWrapper=rowItem.findViewById(R.id.adViewWrapper);

        if(checkBoxShown) {
            cbShare.setVisibility(View.VISIBLE);
        }else{
            cbShare.setVisibility(View.GONE);
        }

        if(Common.myFont!=null){
            titleRow.setTypeface(Common.myFont);
            contentRow.setTypeface(Common.myFont);
        }

        DataObject_Reading dataObj= fragReference.oneDayReadings.get(position);
        String bookDesc=dataObj.getValue("category");
        String bookSubtitle=dataObj.getValue("verses");
        String theContent=dataObj.getValue("content");

        // Both tags point at the reading, and the click, long-click and checkbox listeners read it
        // back from the tag rather than from position.
        rowItem.setTag(dataObj);
        cbShare.setTag(dataObj);

        titleRow.setText(String.format("%s - %s", bookDesc, bookSubtitle));
        contentRow.setText(theContent);

        Log.v(TAG, "Return view at position: " + position + " which is: "+rowItem);

        rowItem.setOnClickListener(checkBoxShown ? new clickListener_Alt_Long(): new generalClickListener());
        // This runs before the new listener is attached, but a recycled checkbox still holds its
        // old one. That listener reads the tag, which now names this reading, and the state set
        // here matches the list, so its add or remove does nothing beyond refreshing the menu.
        cbShare.setChecked(itemsToShare.contains(cbShare.getTag()));

        rowItem.setOnLongClickListener(new longClickListener());

        cbShare.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.v(TAG,"Checked/unchecked on item: "+isChecked);
            DataObject_Reading dataO=(DataObject_Reading)buttonView.getTag();
            if(isChecked) {
                if (!itemsToShare.contains(dataO)) {
                    itemsToShare.add(dataO);
                }
            }else{
                itemsToShare.remove(dataO);
            }
            ((AppCompatActivity)appContext).invalidateOptionsMenu();
        });

        // Example: with neither premium nor temporary ad-free mode and a connection, position 1
        // sends a fresh ad request on every call and shows the wrapper. Positions 0, 2 and onward,
        // or an offline device, hide both views, which also clears an ad left on a recycled row.
        if(!Common.premiumVersionActivated(appContext) && !Common.tempAdFreeEnabled(appContext)){
            if(connDetector.isConnectingToInternet() && position==1){
                Log.w(TAG,"load advert row");
                advertView.loadAd(new AdRequest.Builder().build());
                adViewWrapper.setVisibility(View.VISIBLE);
                advertView.setVisibility(View.VISIBLE);
            }else{
                adViewWrapper.setVisibility(View.GONE);
                advertView.setVisibility(View.GONE);
            }
        }else{
            adViewWrapper.setVisibility(View.GONE);
            advertView.setVisibility(View.GONE);
        }
        return rowItem;
    }

    private class longClickListener implements View.OnLongClickListener{
        @Override
        public boolean onLongClick(View v) {
            // Entering selection mode picks the long-pressed reading, and leaving it drops every
            // pick; notifyDataSetChanged then rebinds all rows so the checkboxes appear or vanish
            // and the click listeners swap.
            checkBoxShown = !checkBoxShown;
            if(checkBoxShown) {
                DataObject_Reading dataO = (DataObject_Reading) v.getTag();
                if (!itemsToShare.contains(dataO)) {
                    itemsToShare.add(dataO);
                }
            }else{
                itemsToShare.clear();
            }
            notifyDataSetChanged();
            ((AppCompatActivity)appContext).invalidateOptionsMenu();
            // Returning true consumes the long press, so the row's click listener does not also
            // run when the finger lifts.
            return true;
        }
    }

    private class clickListener_Alt_Long implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Log.w(TAG, "ALT Click on view ");
            // Example: tapping a reading not yet picked adds it, and the redraw ticks its checkbox
            // through setChecked(contains); tapping it again removes it.
            if(checkBoxShown) {
                DataObject_Reading dataO = (DataObject_Reading) v.getTag();
                if (!itemsToShare.contains(dataO)) {
                    itemsToShare.add(dataO);
                }else {
                    itemsToShare.remove(dataO);
                }
            }
            notifyDataSetChanged();
            ((AppCompatActivity)appContext).invalidateOptionsMenu();
        }
    }

    private class generalClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Log.w(TAG,"List view click at "+v.getTag());
            DataObject_Reading dataO=(DataObject_Reading) v.getTag();
            String itemId=dataO.getValue("id");
            // Joined with a bare hyphen, unlike the spaced " - " shown in the row.
            String theTitle=dataO.getValue("category")+"-"+dataO.getValue("verses");
            String theContent=dataO.getValue("content");
            String theDate=dataO.getValue("date");

            DataObject dataObj=new DataObject("calendar",itemId,theTitle,theContent,theDate,"");

            // Leaves the shared list holding only this reading, matching the itemposition "0" sent
            // below.
            if(Common.preloadedCalObjects!=null && Common.preloadedCalObjects.size()>0){
                Common.preloadedCalObjects.clear();
            }

            Common.preloadedCalObjects.add(dataObj);

            try {
                Bundle args = new Bundle();
                args.putString("itemid", itemId);
                args.putString("datatype", dataOrigin);
                args.putString("itemposition", "0");

                Log.v(TAG,"sending id as "+itemId);
                Activity_Main.saveBundleData("singleviewdata",args);

                Fragment_SingleView fragment = new Fragment_SingleView();
                // appContext must be an AppCompatActivity; a failed cast or a transaction error is
                // only printed, and no view opens.
                FragmentTransaction transaction = ((AppCompatActivity) appContext).getSupportFragmentManager().beginTransaction();
                // Replace whatever is in the content_frame view with this fragment,
                // and add the transaction to the back stack so the user can navigate back
                transaction.replace(R.id.content_frame, fragment);
                transaction.addToBackStack(null);
                // Commit the transaction
                transaction.commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
