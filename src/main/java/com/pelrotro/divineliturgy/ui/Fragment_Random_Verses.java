/*
 * Shows one phrase at a time from the phrases table, with a spinner to narrow phrases to a tag
 * category and buttons to fetch another phrase or share the current one. loadNewVerse walks every
 * phrase row. On its first successful call it also collects the distinct upper-cased tags into
 * verseCategories and fills the spinner. On each call it picks the first row, in cursor order,
 * that matches chosenCategory (any row for the "all" entry) and stamps that row's phLastShownTime
 * with the current time. The spinner's listener changes chosenCategory and reloads. Ads are set up
 * only when neither premium nor temporary ad-free mode is on.
 */
package com.pelrotro.divineliturgy.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.utils.Common;
import com.pelrotro.divineliturgy.utils.DBAdapter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class Fragment_Random_Verses extends Fragment {
    private static final String TAG = "Frag_RandomV";
    private Context appContext;
    private TextView phraseTextView;
    /**
     * The text of the phrase on screen, which the share button sends; it keeps its previous value
     * when no row matches.
     */
    private String currentPhrase;
    /**
     * The category a phrase must carry as a tag. It starts as the localized "all" string, which
     * turns filtering off.
     */
    private String chosenCategory;
    /**
     * The spinner entries, filled only while the list is empty, that is on the first successful
     * load, so later loads never rebuild the spinner.
     */
    private final ArrayList<String> verseCategories = new ArrayList<>();
    private Spinner categoryPicker;
    DBAdapter db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View versesLayout = inflater.inflate(R.layout.fragment_random_verses,
                container, false);

        // declare
        appContext = getActivity();
        chosenCategory = getString(R.string.all);
        db = new DBAdapter(appContext);

        phraseTextView = versesLayout.findViewById(R.id.phraseText);
        categoryPicker = versesLayout.findViewById(R.id.categoryPicker);

        // check for premium version
        if (!Common.premiumVersionActivated(appContext) && !Common.tempAdFreeEnabled(appContext))
            setUpAdverts(versesLayout);

        // loading first phrase
        loadNewVerse();

        // handle new verse
        versesLayout.findViewById(R.id.imgNewVerse).setOnClickListener(v -> loadNewVerse());

        // handle sharing
        versesLayout.findViewById(R.id.imgShareVerse).setOnClickListener(v -> {
            Intent sharingIntent = new Intent(
                    android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, currentPhrase
                    + " via Divine Liturgy"
            );

            startActivity(Intent.createChooser(sharingIntent, "" + getString(R.string.share_via)));
        });

        // category listener
        categoryPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String newCat = (String) parent.getItemAtPosition(position);
                    // The spinner also reports its initial selection, which equals chosenCategory,
                    // so this check prevents a second load; a real change picks a phrase from the
                    // new category.
                    if (!newCat.equals(chosenCategory)) {
                        chosenCategory = newCat;
                        Log.v("", "Changing category to: " + chosenCategory);
                        loadNewVerse();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        return versesLayout;
    }

    private void loadNewVerse()
    {
        try
        {
            // Uses its own adapter instead of the db field, opened and closed within this call.
            DBAdapter dbAdapter = new DBAdapter(appContext);
            dbAdapter.open();
            // The cursor's row order decides which row counts as first and is therefore shown.
            Cursor c = dbAdapter.getPhrases(0L);
            Log.w(TAG, "Got phrases cursor of size: " + c.getCount());

            if (c.moveToFirst()) {
                boolean selected = false, allcategories;
                // Categories are gathered only when the list is empty, so the first load builds
                // the spinner with the "all" entry included.
                allcategories = verseCategories.size() <= 0;
                String tags;
                String allCategs = getString(R.string.all);
                if (allcategories) {
                    verseCategories.add(allCategs);
                }

                do {
                    // Tags are upper-cased and trimmed. For example, "hope, joy" becomes "HOPE,
                    // JOY", splits into "HOPE" and " JOY", and after trimming adds the categories
                    // HOPE and JOY.
                    tags = c.getString(c
                            .getColumnIndexOrThrow("phTags")).toUpperCase().trim();
                    if (tags.contains(",")) {
                        String[] categs = tags.split(",");
                        for (String categ : categs) {
                            categ = categ.trim();
                            if (!verseCategories.contains(categ)) {
                                if (allcategories)
                                    verseCategories.add(categ);
                            }

                        }
                    } else {
                        if (!verseCategories.contains(tags)) {
                            if (allcategories)
                                verseCategories.add(tags);
                        }
                    }
                    // Any category other than empty or "all" filters the rows. The selected flag
                    // keeps the first match, while the loop still runs to the end to collect
                    // categories.
                    if (!chosenCategory
                            .equals("")
                            && !chosenCategory
                            .equals(allCategs)) {
                        // Matched against each tag of the row, split as the category list is, so
                        // "HOPE" does not match a row tagged "HOPEFUL, JOY".
                        if (Arrays.asList(tags.split("\\s*,\\s*")).contains(chosenCategory) && !selected) {
                            currentPhrase = c
                                    .getString(c
                                            .getColumnIndexOrThrow("phText"));
                            String idVal = c.getString(c.getColumnIndexOrThrow("_id"));
                            // Only the chosen row is stamped, with the current time in
                            // milliseconds stored as text.
                            dbAdapter.updatePhrase("phLastShownTime", idVal, String.valueOf(System.currentTimeMillis()));
                            selected = true;
                        }
                    } else {
                        // Without a filter, the first row in cursor order is used.
                        if (!selected) {
                            currentPhrase = c
                                    .getString(c
                                            .getColumnIndexOrThrow("phText"));
                            String idVal = c.getString(c.getColumnIndexOrThrow("_id"));
                            dbAdapter.updatePhrase("phLastShownTime", idVal, String.valueOf(System.currentTimeMillis()));
                            selected = true;
                        }

                    }

                } while (c.moveToNext());

                if (allcategories) {
                    // Collator sorting orders the entries by locale rules instead of raw character
                    // codes, and the spinner is then moved to chosenCategory's position in the
                    // sorted list.
                    Collections.sort(verseCategories, Collator.getInstance());
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(appContext,
                            R.layout.simple_spinner_dropdown_item, verseCategories);
                    categoryPicker.setAdapter(adapter);
                    // position of current category
                    int spinnerPosition = adapter.getPosition(chosenCategory);
                    categoryPicker.setSelection(spinnerPosition);
                }

                // A null or empty phrase falls back to the sample text, for example when the
                // chosen category matches no row and nothing was shown before.
                if (!TextUtils.isEmpty(currentPhrase))
                {
                    phraseTextView.setText(currentPhrase);
                }
                else
                {
                    Log.w(TAG, "No phrase. Setting default");
                    phraseTextView.setText(getString(R.string.samplePhrase));
                }
            }

            // An empty cursor skips straight here, so the spinner and the text stay as they were.
            c.close();
            dbAdapter.close();
        } catch (Exception e) {
            // Any failure, such as a missing column, is only logged and leaves the current phrase
            // on screen.
            Log.w(TAG, "Error: " + e.getMessage());
        }
    }

    private void setUpAdverts(View versesLayout) {
        Log.d(TAG, "Start of 'setUpAdverts' method");
        final AdView mAdView = versesLayout.findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
        // The ad view is made visible only after an ad has loaded; a request that never loads
        // leaves it in its layout visibility.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
