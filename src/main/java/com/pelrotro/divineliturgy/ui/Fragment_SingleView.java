/*
 * Shows one item in full, taken from one of Common's preloaded lists using the position, type and
 * origin that Activity_Main hands over in a bundle, and adds a native ad at the bottom unless ads
 * are turned off. onCreateView resolves the item, formats its title and body for its type
 * (friendly dates, season ranges, rosary days, or Bible verses stored as JSON) and stores them in
 * static fields. The static deleteItem, saveFavourite and shareItem read those fields and the
 * shared DBAdapter, so they act on the item last opened and need onCreateView to have run first.
 * onStart picks the activity's menu key from the type, and onDestroy releases the ad and clears
 * the type.
 */
package com.pelrotro.divineliturgy.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.utils.Common;
import com.pelrotro.divineliturgy.utils.ConnectionDetector;
import com.pelrotro.divineliturgy.utils.DBAdapter;
import com.pelrotro.divineliturgy.utils.DataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

@SuppressWarnings("ConstantConditions")
public class Fragment_SingleView extends Fragment {

    /**
     * Static so the static menu actions can read what is shown; each onCreateView overwrites the
     * ones its type sets, and the others keep values from an earlier item.
     */
    public static String titleText, dateText, endDateText, friendlyDText;
    public static String dataContent;
    /**
     * itemIdentity is the record id that saveFavourite uses for phrases; itemPosition is an index,
     * as a string, into the list chosen below.
     */
    public static String itemPosition = "", dataFilter = "", itemIdentity = "0";
    /**
     * True only when the bundle's origin is "gensearch"; the item then comes from the general
     * search list whatever its type.
     */
    private static boolean searchData;
    private static DataObject objectData;
    static DBAdapter db;
    TextView titleView, contentView;
    CharSequence previousTitle;
    ViewGroup parentItem;
    private static String TAG = "SINGLEVIEW FRAG";
    private Context appContext;
    /**
     * The ad now on screen, kept so it can be destroyed when a newer ad replaces it or the
     * fragment is destroyed.
     */
    private NativeAd nativeAd;

    public Fragment_SingleView() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_singleview, container, false);
        appContext = getActivity();

        db = new DBAdapter(appContext);

        parentItem = view.findViewById(R.id.catsBg);

        titleView = view.findViewById(R.id.topTitle);
        titleView.setVisibility(View.VISIBLE);
        contentView = view.findViewById(R.id.contentView);

        if (Common.myFont != null) {
            titleView.setTypeface(Common.myFont);
            contentView.setTypeface(Common.myFont);
        }


            try {
                //Get data passed from calling view
                Bundle bl = Activity_Main.getBundleData("singleviewdata");
                if (bl != null) {
                    itemIdentity = bl.getString("itemid");
                    dataFilter = bl.getString("datatype");
                    itemPosition = bl.getString("itemposition");

                    String dataOrigin = bl.getString("dataorigin");
                    searchData = (dataOrigin != null && dataOrigin.equals("gensearch"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (dataFilter == null) {
                dataFilter = "";
            }

        // itemPosition must parse as an int and lie within the chosen list's size, otherwise get
        // or parseInt throws here.
        if(searchData){
            objectData = Common.preloadedGenSearchObjects.get(Integer.parseInt(itemPosition));
        } else {
            switch (dataFilter) {
                case "bookmarks":
                    objectData = Common.preloadedBookmarkObjects.get(Integer.parseInt(itemPosition));
                    break;
                case "bible":
                    break;
                case "calendar":
                    objectData = Common.preloadedCalObjects.get(Integer.parseInt(itemPosition));
                    break;
                case "commandments":
                    objectData = Common.preloadedCommandmentObjects.get(Integer.parseInt(itemPosition));
                    break;
                case "sacraments":
                    objectData = Common.preloadedSacramentObjects.get(Integer.parseInt(itemPosition));
                    break;
                case "massOrder":
                    objectData = Common.preloadedMassOrderObjects.get(Integer.parseInt(itemPosition));
                    break;
                case "litSeasons":
                    objectData = Common.preloadedSeasonObjects.get(Integer.parseInt(itemPosition));
                    break;
                case "prayers":
                    objectData = Common.preloadedPrayerObjects.get(Integer.parseInt(itemPosition));
                    break;
                case "holyDays":
                    objectData = Common.preloadedHolyDayObjects.get(Integer.parseInt(itemPosition));
                    break;
                case "phrases":
                    objectData = Common.preloadedPhraseObjects.get(Integer.parseInt(itemPosition));
                    break;
                case "rosary":
                    objectData = Common.preloadedRosaryObjects.get(Integer.parseInt(itemPosition));
                    break;
            }
        }

        if (objectData != null) {
            if(searchData && dataFilter.equals("bible")) {
                // For a Bible item reached from search, the date text is appended to the title:
                // title "A" and date "B" give "A B".
                titleText = objectData.getText("title").trim() + " " + objectData.getText("date").trim();
            } else {
                titleText = objectData.getText("title").trim();
            }
            dataContent = objectData.getText("datacontent").trim();
            Log.d(TAG, "Received data is: " + objectData.getText("title"));
            switch (dataFilter) {
                case "holyDays":
                    dateText = objectData.getText("date");
                    friendlyDText = Common.getFriendlyDate(dateText);
                    // Holy days show the title as the body, while the title line shows the
                    // friendly date set below.
                    dataContent = titleText;
                    break;
                case "litSeasons":
                    dateText = objectData.getText("date");
                    friendlyDText = Common.getFriendlyDate(dateText);
                    endDateText = objectData.getText("enddate");
                    endDateText = Common.getFriendlyDate(endDateText);

                    // A season's body starts with its range, e.g. start "S" and end "E" give "S to
                    // E", a blank line, then the original content.
                    dataContent = friendlyDText + " to " + endDateText + "\n \n " + dataContent;
                    break;
                case "calendar":
                case "bookmarks":
                    dateText = objectData.getText("date");
                    friendlyDText = Common.getFriendlyDate(dateText);
                    break;
                case "rosary":
                    String rosD = objectData.getText("date");
                    // Only the first two comma-separated parts are joined with " & ": "a,b,c"
                    // gives "a & b" before the recital text is added.
                    if(rosD.contains(",")) {
                        String[] rosDArr = rosD.split(",");
                        rosD = rosDArr[0] + " & " + rosDArr[1];
                    }
                    dataContent = dataContent + " " + getString(R.string.to_be_recited_on) + " " + rosD;
                    break;
            }

            // Bookmarks and holy days use the friendly date as the title line instead of the
            // title.
            if (dataFilter.equals("bookmarks") || dataFilter.equals("holyDays")) {
                titleView.setText(friendlyDText);
            } else if(dataFilter.equals("bible")) {
                titleView.setText(titleText);
                try {
                    // Bible content is a JSON object with numeric string keys; it becomes one
                    // "key: text" line per key in numeric order, e.g. {"2":"b","1":"a"} gives "1:
                    // a" then "2: b". If parsing fails, the raw JSON is shown.
                    JSONObject bibleJObj = new JSONObject(dataContent);
                    StringBuilder allVersesStr = new StringBuilder();
                    Iterator<String> keys = sortedIterator(bibleJObj.keys());
                    while (keys.hasNext()) {
                        String key = keys.next();
                        allVersesStr.append(key).append(": ").append(bibleJObj.getString(key)).append("\n");
                    }

                    dataContent = allVersesStr.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (dataFilter.equals("phrases")) {
                titleView.setText(getString(R.string.saved));
            } else {
                titleView.setText(titleText);
            }

            contentView.setText(dataContent);

        } else {
            // Shown when no list supplied an item; the ad section below still runs.
            Toast.makeText(appContext, getString(R.string.please_go_back_and_refresh), Toast.LENGTH_SHORT).show();
        }

        final FrameLayout bottomAdPlaceHolder = view.findViewById(R.id.adSpace);
        Log.w(TAG, "Check if to show ads. Overall check: " + Common.premiumVersionActivated(appContext));

        // Ads load only when neither premium nor temporary ad-free mode is on.
        if(!Common.premiumVersionActivated(appContext) && !Common.tempAdFreeEnabled(appContext)) {
            //Load native ads
            try {
                    Log.v(TAG, "try load native ad");
                // The loader is only configured here; a request is sent further down, once the
                // fragment is attached and a connection is found.
                AdLoader adLoader = new AdLoader.Builder(appContext, getString(R.string.native_ad_single_view_advanced))
                        .forNativeAd(unifiedNativeAd -> {
                    // OnNativeAdLoadedListener implementation.
                            Log.v(TAG, "ad loaded. Show it. Title: " + unifiedNativeAd.getHeadline());
                    // The ad can arrive after the fragment has been detached; then it is destroyed
                    // at once instead of being shown.
                    if (isAdded()) {
                        NativeAdView adView = (NativeAdView) getLayoutInflater()
                                .inflate(R.layout.template_native_ad, null);
                        populateNativeAdView(unifiedNativeAd, adView);
                        // Clearing first makes a later ad replace the earlier one instead of
                        // stacking below it; the earlier ad is released.
                        bottomAdPlaceHolder.removeAllViews();
                        bottomAdPlaceHolder.addView(adView);
                        bottomAdPlaceHolder.setVisibility(View.VISIBLE);
                        if (nativeAd != null) nativeAd.destroy();
                        nativeAd = unifiedNativeAd;
                    } else {
                        unifiedNativeAd.destroy();
                    }
                })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                // Log the failure
                                Log.e(TAG, "Failed to load ad");
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder()
                                // Methods in the NativeAdOptions.Builder class can be
                                // used here to specify individual options settings.
                                .build())
                        .build();

                // Without a connection no request is sent, so no ad is added to the placeholder.
                if(isAdded()) {
                    ConnectionDetector cd = new ConnectionDetector(getActivity());
                    Boolean isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        adLoader.loadAd(new AdRequest.Builder().build());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With ads turned off the placeholder takes no space.
            bottomAdPlaceHolder.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Fills the headline, the icon if the ad has one, and the action button, and registers each
     * view with the NativeAdView; setNativeAd is called last, after those views are registered.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        ImageView adAppIcon = adView.findViewById(R.id.ad_app_icon);
        TextView adHeadline = adView.findViewById(R.id.ad_headline);
        Button adCallToActionButton = adView.findViewById(R.id.ad_call_to_action);

        adHeadline.setText(nativeAd.getHeadline());
        adView.setHeadlineView(adHeadline);

        NativeAd.Image adAppIconImage = nativeAd.getIcon();
        if(adAppIconImage != null) {
            adAppIcon.setImageDrawable(adAppIconImage.getDrawable());
            adView.setIconView(adAppIcon);
        }

        adCallToActionButton.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(adCallToActionButton);

        adView.setNativeAd(nativeAd);

    }

    /**
     * Drains the iterator and sorts its keys as numbers, not text, so "10" comes after "9"; any
     * key that is not an int makes parseInt throw.
     */
    public static Iterator<String> sortedIterator(Iterator<String> it) {
        ArrayList<String> list = new ArrayList<String>();
        while (it.hasNext()) {
            list.add(it.next());
        }

        Collections.sort(list, (o1, o2) -> Integer.parseInt(o1) - Integer.parseInt(o2));
        return list.iterator();
    }

    /**
     * After confirmation, deletes the record whose numeric id is itemTag from bookmarks or
     * phrases, chosen by the type last shown, refreshes Fragment_GeneralView's data for that type,
     * then goes back. Types other than these two delete nothing.
     */
    public static void deleteItem(final Context appContext, final String itemTag) {

        //confirm user wants to delete this item
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appContext, R.style.MyAlertDialogStyle);

        // set dialog message
        alertDialogBuilder
                .setMessage(appContext.getString(R.string.are_you_sure_you_want_to_delete_this))
                .setPositiveButton(appContext.getString(R.string.yes), (dialog, id) -> {

                    try {
                        db.open();
                        if (dataFilter.equals("bookmarks")) {
                            // itemTag must parse as a long; if it does not, the catch below skips
                            // the toast and the back press.
                            db.deleteBookmark(Long.parseLong(itemTag));

                            Fragment_GeneralView.checkDBData("bookmarks", "all");
                            Fragment_GeneralView.displayLocalData("bookmarks");

                        } else if (dataFilter.equals("phrases")) {
                            db.deletePhrase(Long.parseLong(itemTag));

                            Fragment_GeneralView.checkDBData("phrases", "all");
                            Fragment_GeneralView.displayLocalData("phrases");

                        }
                        Toast.makeText(appContext, appContext.getString(R.string.deleted), Toast.LENGTH_SHORT).show();

                        //Since we're on this screen via the backstack, call back press to return to parent screen
                            Log.v(TAG, "Calling backpress next");
                        ((AppCompatActivity)appContext).onBackPressed();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(appContext.getString(R.string.no), (dialog, id) -> {
                    // if this button is clicked, just close
                    // the dialog box and do nothing
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    /**
     * For phrases, marks the record with itemIdentity as a favourite by setting phFavourite to
     * "1". For any other type it writes a new bookmark, e.g. title "T" and body "C" give "T \n
     * \nC", dated by dateText, then refreshes the bookmarks list.
     */
    public static void saveFavourite(final Context appContext) {
        try {
            db.open();

            if (dataFilter.equals("phrases")) {
                boolean x = db.updatePhrase("phFavourite", itemIdentity, "1");
                Log.w(TAG, "Verse saved: " + x);
                Toast.makeText(appContext, appContext.getString(R.string.saved), Toast.LENGTH_SHORT).show();
            } else {
                db.writeBookmark(titleText + " \n \n" + dataContent, dateText);
                Toast.makeText(appContext, appContext.getString(R.string.saved), Toast.LENGTH_SHORT).show();
                Fragment_GeneralView.checkDBData("bookmarks", "all");
                Fragment_GeneralView.displayLocalData("bookmarks");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the title and body, joined by a space and followed by the app name, through the
     * system chooser so the user picks the receiving app.
     */
    public static void shareItem(final Context appContext) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, titleText + " " + dataContent + " via Divine Liturgy");
            appContext.startActivity(Intent.createChooser(sendIntent, appContext.getString(R.string.share_via)));

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onStart() {
        // Stores the toolbar title before replacing it; the menu key is chosen from the type so
        // the rebuilt menu matches, with bookmarks and phrases sharing one menu and other types
        // not listed getting "singleviewmenu".
        super.onStart();
        Log.d(TAG, "Disabling toggle button");
        Activity_Main.mDrawerToggle.setDrawerIndicatorEnabled(false);
        previousTitle = Activity_Main.myToolbar.getTitle();
        Activity_Main.myToolbar.setTitle(getString(R.string.details));

        // Same null guard as in onCreateView, because a switch on a null String throws.
        if (dataFilter == null) {
            dataFilter = "";
        }

        switch (dataFilter) {
            case "bookmarks":
                Activity_Main.MENU_REQUEST = "bookmarksviewmenu";
                break;
            case "calendar":
                Activity_Main.MENU_REQUEST = "calendarviewmenu";
                break;
            case "massOrder":
                Activity_Main.MENU_REQUEST = "nomenu";
                break;
            case "phrases":
                Activity_Main.MENU_REQUEST = "bookmarksviewmenu";
                break;
            default:
                Activity_Main.MENU_REQUEST = "singleviewmenu";
                break;
        }

        ((AppCompatActivity)appContext).supportInvalidateOptionsMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Empty body without a super call, so nothing is added to the saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outstate) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad shown last; dataFilter is reset so the static delete and save actions no
        // longer act on this item's type.
        if (nativeAd != null) nativeAd.destroy();
        dataFilter = "";
    }

}
