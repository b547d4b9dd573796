/*
 * Serves a fixed array of prebuilt Views to an AbsListView and ignores convertView. Each click
 * reads the view's id, its titleRow and contentRow text and its tag into a "calendar" DataObject.
 * That object becomes the only entry in Common.preloadedCalObjects. The click then saves a
 * "singleviewdata" bundle and opens Fragment_SingleView on the back stack.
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

public class ArrayDataAdapter extends BaseAdapter {
    static String TAG = "ADAPTER";
    static DBAdapter db;
    String dataOrigin;
    View[] dataArr;
    private Context mContext;

    public ArrayDataAdapter(Context c, String origin, View[] array) {
        Log.v(TAG, "in adapter with data of size: " + array.length);
        mContext = c;
        dataArr = array;
        dataOrigin = origin;
        db = new DBAdapter(mContext);
    }

    @Override
    public int getCount() {
        return dataArr.length;
    }

    @Override
    public View getItem(int position) {
        return dataArr[position];
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The same View object is returned for a position on every call, so its layout params and
        // listener are set again each time.
        final View view = dataArr[position];
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Log.v(TAG, "Return view at position: " + position + " which is: " + view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "List view click at " + v.getId());

                // The item id is the view's Android id as a decimal string; the view must carry
                // titleRow, contentRow and a tag, since the reads below run outside the try block.
                String itemId = String.valueOf(v.getId());
                TextView txtVw = v.findViewById(R.id.titleRow);
                String itemTitle = txtVw.getText().toString();
                txtVw = v.findViewById(R.id.contentRow);
                String itemContent = txtVw.getText().toString();
                String itemDate = v.getTag().toString();

                DataObject dataObj = new DataObject("calendar", itemId, itemTitle, itemContent, itemDate, "");
                // preloadedCalObjects must be non-null, because add runs either way; afterwards it
                // holds just this object.
                if (Common.preloadedCalObjects != null && Common.preloadedCalObjects.size() > 0)
                    Common.preloadedCalObjects.clear();
                Common.preloadedCalObjects.add(dataObj);

                try {
                    Bundle args = new Bundle();
                    args.putString("itemid", itemId);
                    args.putString("datatype", dataOrigin);
                    // Position is always "0", the index of the single preloaded object.
                    args.putString("itemposition", "0");
                    Log.v(TAG, "sending id as " + itemId);
                    Activity_Main.saveBundleData("singleviewdata", args);

                    FragmentTransaction transaction = ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, new Fragment_SingleView());
                    transaction.addToBackStack(null);
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }
}
