/*
 * Binds a list of DataObject items to RecyclerView rows and opens Fragment_SingleView when a row
 * is tapped. onBindViewHolder reads each item's "datafilter" to choose what the second line shows,
 * and copies id, position and filter into the holder so its click listener can send them through
 * Activity_Main.saveBundleData under "singleviewdata". The dataset, the context used for
 * navigation and the origin tag are static, so every instance shares them and the latest
 * constructor call replaces them for the rows of all adapters. Whether a row reacts to taps is
 * decided once per holder, when it is created, from Fragment_GeneralView.currentDataMode.
 */
package com.pelrotro.divineliturgy.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.ui.Fragment_GeneralView;
import com.pelrotro.divineliturgy.ui.Fragment_SingleView;

import java.util.ArrayList;

public class RecyclerDataAdapter extends RecyclerView.Adapter<RecyclerDataAdapter.DataObjectHolder> {

    /**
     * Assigned by reference in the constructor, so the adapter reads and edits the caller's list
     * itself.
     */
    private static ArrayList<DataObject> mDataset = new ArrayList<>();
    /**
     * Must be an AppCompatActivity, since the click listener casts it to reach the fragment
     * manager.
     */
    private static Context appContext = null;
    private static String TAG = "RDA";
    /**
     * Holds the datafilter of the most recently bound item; each holder keeps its own item's
     * filter for the click.
     */
    private static String currentFilter = "";
    private static String dataOrigin = "";

    static class DataObjectHolder extends RecyclerView.ViewHolder{

        TextView title;
        TextView otherData;
        String viewItemId = "";
        String viewItemTitle = "";
        String itemPosition = "0";
        String viewItemFilter = "";
        DataObjectHolder(View itemView) {

            super(itemView);
            title = itemView.findViewById(R.id.itemTitleView);
            otherData = itemView.findViewById(R.id.itemContentView);

            // The mode is read when the holder is inflated, not when it is bound, so a holder
            // created while the mode is null or "holyDays" never gets a listener, whatever data it
            // shows later.
            if(Fragment_GeneralView.currentDataMode!=null && !Fragment_GeneralView.currentDataMode.equals("holyDays")) { // clicking disabled for calendar items
                itemView.setOnClickListener(v -> {
                    try {
                        Bundle data = new Bundle();
                        // Id, filter and position come from the fields onBindViewHolder last wrote,
                        // so a recycled holder sends its current item.
                        data.putString("itemid", viewItemId);
                        data.putString("datatype", viewItemFilter);
                        data.putString("itemposition", itemPosition);
                        // dataOrigin is static and read at click time, so it carries the value
                        // given to the most recently constructed adapter.
                        data.putString("dataorigin", dataOrigin);
                        Log.v(TAG, "sending id as " + viewItemId + "  from: "+dataOrigin);
                        Activity_Main.saveBundleData("singleviewdata", data);
                        FragmentTransaction ft = ((AppCompatActivity) appContext).getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.content_frame, new Fragment_SingleView());
                        ft.addToBackStack(null);
                        ft.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }

    public RecyclerDataAdapter(Context context, ArrayList<DataObject> dataArray, String dataType) {
        appContext = context;
        mDataset = dataArray;
        dataOrigin = dataType;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_gentemplate, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {

        holder.title.setTypeface(Common.myFont);
        holder.otherData.setTypeface(Common.myFont);

        currentFilter = mDataset.get(position).getText("datafilter");

        holder.title.setText(mDataset.get(position).getText("title"));

        switch (currentFilter){
            case "rosary":
                holder.otherData.setText(mDataset.get(position).getText("datacontent"));
                holder.otherData.setVisibility(View.VISIBLE);
                break;
            case "prayers":
                holder.otherData.setVisibility(View.GONE);
                break;
            case "massOrder":
                holder.otherData.setVisibility(View.GONE);
                break;
            case "holyDays":
                holder.otherData.setText(Common.getFriendlyDate(mDataset.get(position).getText("date")));
                break;
            case "litSeasons":
                // The item's "date" and "enddate" each go through getFriendlyDate and are joined
                // as "start to end".
                holder.otherData.setText(String.format("%s to %s", Common.getFriendlyDate(mDataset.get(position).getText("date")),
                        Common.getFriendlyDate(mDataset.get(position).getText("enddate"))));
                break;
            case "bookmarks":
                // For bookmarks the title set above is overwritten with the item's friendly date.
                holder.title.setText(Common.getFriendlyDate(mDataset.get(position).getText("date")));
                holder.otherData.setText(mDataset.get(position).getText("datacontent"));
                break;
        }
        // Binding position 3, for example, stores itemPosition "3" along with that item's id and
        // filter.
        holder.viewItemId = mDataset.get(position).getText("id");
        holder.viewItemTitle = mDataset.get(position).getText("title");
        holder.itemPosition = String.valueOf(position);
        holder.viewItemFilter = currentFilter;
    }

    public void addItem(DataObject dataObj, int index) {
        mDataset.add(dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        // index must lie inside the list; ArrayList.remove throws IndexOutOfBoundsException
        // otherwise.
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
