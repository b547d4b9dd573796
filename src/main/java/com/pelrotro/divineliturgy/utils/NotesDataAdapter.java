/*
 * Backs a list with views built beforehand, one per note, and turns a tap on a row into navigation
 * to the note view. getView hands back the stored view itself rather than inflating or reusing
 * convertView, gives it wrap-content sizing and attaches a click listener. The listener takes the
 * note id from the view's id, stores it with origin "notes" in Activity_Main's saved bundles under
 * "noteviewdata", and swaps the content frame to Fragment_NoteView on the back stack.
 */
package com.pelrotro.divineliturgy.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.ui.Fragment_NoteView;

import java.util.ArrayList;

public class NotesDataAdapter extends BaseAdapter {

    static String TAG = "NOTES ADAPTER";

    private Context mContext;
    private ArrayList<View> dataArr;

    // Constructor
    public NotesDataAdapter(Context c, ArrayList<View> allDataArr){
        mContext = c;
        dataArr = allDataArr;
        Log.v(TAG, "in adapter with all data as "+allDataArr);
    }

    public int getCount() {
        return dataArr.size();
    }

    public View getItem(int i)
    {
        return dataArr.get(i);
    }

    public long getItemId(int i)
    {
        // Every row reports id 0; the note id travels through the view id instead.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Position must lie inside dataArr. The same View object comes back for a position each
        // time, so each call sets its listener again, replacing the one set before.
        final View rowView = dataArr.get(position);
        rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // the view id holds the note id
                Log.v(TAG,"List view click at "+v.getId());
                String noteId = String.valueOf(v.getId());
                try {
                    Bundle data = new Bundle();
                    data.putString("origin", "notes");
                    data.putString("itemid", noteId);
                    Log.v(TAG, "sending note id as " + noteId + " and origin as notes");
                    Activity_Main.saveBundleData("noteviewdata", data);
                    // mContext must be an AppCompatActivity for this cast; otherwise the exception
                    // is caught below and the tap only prints a stack trace.
                    FragmentTransaction ft = ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.content_frame, new Fragment_NoteView());
                    ft.addToBackStack(null);
                    ft.commit();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        return rowView;
    }

}
