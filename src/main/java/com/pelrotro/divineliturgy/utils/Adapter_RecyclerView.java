/*
 * Binds DataObject rows to generic title and content list items, and chooses what the second text
 * view shows from each row's "datafilter" value. Rows can show a date range, a single date, a
 * sorted verse list for bible rows, or nothing for several types. Tapping an item with a non-empty
 * id saves a Bundle under "singleviewdata" through Activity_Main.saveBundleData, then replaces
 * content_frame with Fragment_SingleView on the back stack. The dataset, the last filter and the
 * origin are static, so a new adapter replaces them for every instance, and the click handler
 * reads dataOrigin at click time.
 */
package com.pelrotro.divineliturgy.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Adapter_RecyclerView extends RecyclerView.Adapter<Adapter_RecyclerView.DataObjectHolder> {

    private static String TAG = "RDA";

    private static ArrayList<DataObject> mDataset = new ArrayList<>();
    private static String currentFilter = "";
    private Context appContext = null;
    private static String dataOrigin = "";

    public Adapter_RecyclerView(Context appContext, ArrayList<DataObject> myDataset, String origin) {
        this.appContext = appContext;
        mDataset = myDataset;
        dataOrigin = origin;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_gentemplate, parent, false);

        return new DataObjectHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        try {
            // Positions beyond the current list fall to the else branch and blank the holder.
            if (mDataset.size() > position) {
                if (Common.myFont != null) {
                    holder.title.setTypeface(Common.myFont);
                    holder.otherData.setTypeface(Common.myFont);
                }

                // currentFilter keeps the filter of the row bound last; the holder keeps its own
                // row's filter for the click handler.
                currentFilter = mDataset.get(position).getText("datafilter");
                holder.title.setText(mDataset.get(position).getText("title"));

                // There is no default case, so an unknown filter leaves otherData with whatever
                // the recycled holder showed before.
                switch (currentFilter) {
                    case "rosary":
                        holder.otherData.setText(mDataset.get(position).getText("datacontent"));
                        // Only this case sets VISIBLE; cases that just set text keep the
                        // visibility the recycled holder already had.
                        holder.otherData.setVisibility(View.VISIBLE);
                        break;
                    case "litSeasons":
                        String startDate = mDataset.get(position).getText("date");
                        String finishDate = mDataset.get(position).getText("enddate");

                        // Both dates pass through Common.getFriendlyDate and are joined with " to
                        // ".
                        holder.otherData.setText(String.format("%s to %s"
                                , Common.getFriendlyDate(startDate)
                                , Common.getFriendlyDate(finishDate)));
                        break;
                    case "phrases":
                        holder.otherData.setVisibility(View.GONE);
                        break;
                    case "holyDays":
                        holder.otherData.setText(Common.getFriendlyDate(mDataset.get(position).getText("date")));
                        break;
                    case "prayers":
                        holder.otherData.setVisibility(View.GONE);
                        break;
                    case "sacraments":
                        holder.otherData.setVisibility(View.GONE);
                        break;
                    case "massOrder":
                        holder.otherData.setVisibility(View.GONE);
                        break;
                    case "bookmarks":
                        // holder.title shows the date and holder.otherData the verses
                        holder.title.setText(Common.getFriendlyDate(mDataset.get(position).getText("date")));
                        holder.otherData.setText(mDataset.get(position).getText("datacontent"));
                        break;
                    case "bible":
                        // Bible rows show the title followed by the row's "date" value, separated
                        // by a space.
                        holder.title.setText(String.format("%s %s"
                                , mDataset.get(position).getText("title")
                                , mDataset.get(position).getText("date")));
                        String contentJson = mDataset.get(position).getText("datacontent");
                        try {
                            // datacontent must be a JSON object with numeric-string keys; each key
                            // becomes a line "key: value" in numeric order, so {"10":"b","2":"a"}
                            // gives "2: a\n10: b\n". A parse failure or a non-numeric key is
                            // caught here and leaves otherData unchanged.
                            JSONObject object = new JSONObject(contentJson);
                            StringBuilder sb = new StringBuilder();
                            Iterator<String> iterator = sortedIterator(object.keys());
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                sb.append(key).append(": ").append(object.getString(key));
                                sb.append("\n");
                            }
                            holder.otherData.setText(sb.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "commandments":
                        holder.otherData.setVisibility(View.GONE);
                        break;
                }

                // The holder keeps its own id, title, position and filter so the click handler
                // does not depend on the static fields set by later binds.
                holder.viewItemId = mDataset.get(position).getText("id");
                holder.viewItemTitle = mDataset.get(position).getText("title");
                holder.itemPosition = String.valueOf(position);
                holder.viewItemFilter = currentFilter;
            } else { //Shouldnt be called
                // An empty viewItemId makes the click handler do nothing for this holder.
                holder.title.setText("");
                holder.otherData.setText("");
                holder.viewItemId = "";
                holder.viewItemTitle = "";
                holder.itemPosition = "";
            }
        } catch (Exception e) {
            // Any failure during binding is only logged, so the holder can stay partly updated.
            e.printStackTrace();
        }
    }

    /**
     * Copies the keys into a list and sorts them by integer value; a key that Integer.parseInt
     * rejects throws NumberFormatException to the caller.
     */
    private static Iterator<String> sortedIterator(Iterator<String> it) {
        List<String> sortedList = new ArrayList<String>();
        while (it.hasNext()) {
            sortedList.add(it.next());
        }
        Collections.sort(sortedList, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                return Integer.parseInt(first) - Integer.parseInt(second);
            }
        });
        return sortedList.iterator();
    }

    @Override
    public int getItemCount() { return mDataset.size(); }

    class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView title, otherData;

        String viewItemId = "";
        String viewItemTitle = "";
        String itemPosition = "0";
        String viewItemFilter = "";

        DataObjectHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.itemTitleView);
            otherData = itemView.findViewById(R.id.itemContentView);

            // The listener is attached only when the holder is created, and only if
            // currentDataMode is set and not "holyDays"; holders created in that mode stay
            // non-clickable even when later reused.
            if (Fragment_GeneralView.currentDataMode != null) {
                if (!Fragment_GeneralView.currentDataMode.equals("holyDays")) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (!TextUtils.isEmpty(viewItemId)) {
                                    Bundle args = new Bundle();
                                    args.putString("itemid", viewItemId);
                                    args.putString("datatype", viewItemFilter);
                                    args.putString("itemposition", itemPosition);
                                    args.putString("dataorigin", dataOrigin);
                                    Log.v(TAG, "sending id as " + viewItemId + "  from: " + dataOrigin);
                                    // The bundle is saved before the transaction so it is already
                                    // stored when the new fragment is created.
                                    Activity_Main.saveBundleData("singleviewdata", args);

                                    // appContext must be an AppCompatActivity; any other Context
                                    // throws ClassCastException, which the catch below only logs.
                                    FragmentTransaction transaction = ((AppCompatActivity) appContext).getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.content_frame, new Fragment_SingleView());
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }

    }

}
