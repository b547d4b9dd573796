/*
 * Feeds a list with rows that were built before the adapter was made, and turns a tap on a row
 * into opening Fragment_SingleView for that entry. The row's view id, its titleRow and contentRow
 * text, and its tag (read as the date) become a single "calendar" DataObject in
 * Common.preloadedCalObjects. The view id, the origin and position "0" are then saved through
 * Activity_Main.saveBundleData before the fragment swap.
 */
package com.pelrotro.divineliturgy.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.ui.Fragment_SingleView;

public class Adapter_Custom_Array extends BaseAdapter {
    static String TAG="ADAPTER";
    /**
     * Views supplied by the caller; the adapter hands them out as they are and never inflates or
     * recycles rows.
     */
    private View[] dataArr;
    private Context mContext;
    private String dataOrigin;

    public Adapter_Custom_Array(Context context,String origin,View[] arrayItems) {
        Log.v(TAG,"in adapter with data of size: "+arrayItems.length);
        this.mContext = context;
        this.dataArr=arrayItems;
        this.dataOrigin=origin;
    }

    @Override
    public int getCount() {
        return dataArr.length;
    }

    @Override
    public View getItem(int i) {
        return dataArr[i];
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows cannot be told apart by this id; the click handler reads
        // the view's own id instead.
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {

        // convertView is ignored: position i always returns the same view object, and each call
        // re-sets its layout params and replaces its click listener.
        final View rowItem = dataArr[i];

        rowItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

        Log.v(TAG, "Return view at position: " + i + " which is: "+rowItem);

        rowItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "List view click at " + v.getId());
                String itemId=String.valueOf(v.getId());
                String title=((TextView)v.findViewById(R.id.titleRow)).getText().toString();
                String content=((TextView)v.findViewById(R.id.contentRow)).getText().toString();
                // Each supplied view must carry a tag, because toString on a null tag throws here,
                // before the try below.
                String date=v.getTag().toString();
                DataObject dataObj=new DataObject("calendar",itemId,title,content,date,"");

                // After this step the shared list holds only this entry, which is why itemposition
                // is "0" below.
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
                    // mContext must be an AppCompatActivity; otherwise the cast throws, the catch
                    // only prints it, and nothing opens.
                    FragmentTransaction transaction = ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction();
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
        });

        return rowItem;
    }

}
