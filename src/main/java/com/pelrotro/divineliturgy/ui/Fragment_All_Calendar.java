/*
 * Hosts three calendar pages (daily readings, random verses, full calendar) in a ViewPager and
 * uses a radio group as its tab bar. The two stay in step both ways: checking a button moves the
 * pager to that button's index, and selecting a page checks the matching button and records it in
 * activeTab. A local broadcast on the "broadcastAllCalendar" action can also pick the tab. While
 * started, the fragment writes shared static state on Activity_Main (drawer indicator, toolbar
 * title, calendarViewActive, MENU_REQUEST) and asks for the options menu to be rebuilt.
 */
package com.pelrotro.divineliturgy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.utils.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Fragment_All_Calendar extends Fragment {
    private static final String TAG = "All_Calendar";

    private ViewPager mViewPager;
    private RadioGroup radioAllCalendar;
    /**
     * Index of the selected page, 0 to 2. It lives on the fragment instance, so setupViewPager can
     * return to it when the view is recreated.
     */
    private int activeTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_all_calendar, container, false);
        mViewPager = v.findViewById(R.id.pager);
        radioAllCalendar = v.findViewById(R.id.radioAllCalendar);
        RadioButton radioDaily = v.findViewById(R.id.radioDaily);
        RadioButton radioVerses = v.findViewById(R.id.radioVerses);
        RadioButton radioFull = v.findViewById(R.id.radioFull);
        // The custom font is optional: when Common.myFont is null the buttons keep their default
        // typeface, and any failure while applying it is only printed.
        try {
            if(Common.myFont!=null){
                radioDaily.setTypeface(Common.myFont);
                radioVerses.setTypeface(Common.myFont);
                radioFull.setTypeface(Common.myFont);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        setupViewPager();
        radioAllCalendar.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // The checked button's child index is used directly as the page number, so the buttons
            // must sit in the group in page order (daily 0, verses 1, full 2). Moving the pager
            // fires onPageSelected, which checks the same button again; RadioGroup ignores a check
            // of the already-checked id, so the two listeners do not loop.
            RadioButton checkedRB = v.findViewById(checkedId);
            int tab = radioAllCalendar.indexOfChild(checkedRB);
            mViewPager.setCurrentItem(tab);
        });

        Log.w(TAG,"onCreate - Registering receiver");
        // Registered on the "broadcastAllCalendar" action and removed in onDestroyView, so tab
        // switch requests also arrive while the fragment is stopped.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                modeChangeReceiver, new IntentFilter("broadcastAllCalendar"));
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart, enabling toggle button");
        // Set on every start; calendarViewActive stays true until onStop clears it.
        Activity_Main.mDrawerToggle.setDrawerIndicatorEnabled(true);
        Activity_Main.myToolbar.setTitle(getString(R.string.calendar));
        Activity_Main.calendarViewActive = true;
        Activity_Main.MENU_REQUEST = "mainmenu";
        requireActivity().invalidateOptionsMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
        Activity_Main.calendarViewActive = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(TAG, "OnResume - Check menu and minor details");
        // Repeated on every resume, not only on start, so the main menu is requested again each
        // time the fragment returns to the foreground.
        Activity_Main.MENU_REQUEST = "mainmenu";
        requireActivity().invalidateOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so the receiver is held only while a view
        // exists.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(modeChangeReceiver);
    }

    /**
     * Sets up the view pager holding the calendar tabs and keeps the radio buttons
     * in sync with the selected page.
     */
    private void setupViewPager() {
        Log.v(TAG, "Start of 'setupViewPager' method");
        // Each call builds three new page fragments and hands them to an adapter on the child
        // fragment manager, so the pages belong to this fragment rather than to the activity.
        mViewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager(), getFragments()));
        // A limit of 2 keeps two pages alive on each side of the current one, so with three pages
        // none is destroyed while swiping.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "New page selected at position: " + position);
                // Positions outside 0 to 2 leave the radio group unchanged but are still stored in
                // activeTab.
                switch (position) {
                    case 0:
                        radioAllCalendar.check(R.id.radioDaily);
                        break;
                    case 1:
                        radioAllCalendar.check(R.id.radioVerses);
                        break;
                    case 2:
                        radioAllCalendar.check(R.id.radioFull);
                        break;
                    default:
                        break;
                }
                activeTab = position;
            }

            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Restores the last recorded tab. For example, it returns 2 if the full calendar was
        // showing before the view was destroyed, and 0 on first creation.
        mViewPager.setCurrentItem(activeTab);
    }

    /**
     * List order defines the page indices and must match the radio order and the switch cases in
     * setupViewPager and getPageTitle.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<>();

        fList.add(new Fragment_Daily_Readings());
        fList.add(new Fragment_Random_Verses());
        fList.add(new Fragment_Full_Calendar());

        return fList;
    }

    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> sentFragments;

        private SectionsPagerAdapter(FragmentManager fm, List<Fragment> sentFrag) {
            super(fm);
            sentFragments = sentFrag;
        }

        @Override
        public Fragment getItem(int position) {
            Log.e("SecPagerAdapter", "GET ITEM method in fragpageadapter called");
            // Returns the pre-built instance; the pager asks only for positions 0 to getCount()-1,
            // which is 0 to 2 here.
            return sentFragments.get(position);
        }

        @Override
        public int getCount() {
            return sentFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles follow the same 0 to 2 order; any other position gets null.
            switch (position) {
                case 0:
                    return getString(R.string.daily_readings);
                case 1:
                    return getString(R.string.random_verses);
                case 2:
                    return getString(R.string.full_calendar);
            }
            return null;
        }

    }

    /**
     * Switches the active calendar tab when an "alterCalendarTabs" broadcast arrives.
     */
    private final BroadcastReceiver modeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive at broadcast receiver");

            // The sender must put a String "filterTag" equal to "alterCalendarTabs" and an int
            // "itemId" into the extras; intents without extras are only logged.
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                final String filterTag = bundle.getString("filterTag");
                Log.d(TAG, "Filter type received is: " + filterTag);
                // A null, empty or different tag is ignored.
                if (!TextUtils.isEmpty(filterTag))
                    if (Objects.requireNonNull(filterTag).equals("alterCalendarTabs")) {
                        // getInt returns 0 when "itemId" is missing, so such a request selects the
                        // daily readings page. With itemId 2 the pager moves to the full calendar,
                        // and onPageSelected then checks radioFull.
                        activeTab = bundle.getInt("itemId");
                        mViewPager.setCurrentItem(activeTab);
                        Log.w(TAG, "Set mViewPager to tab no: " + activeTab);
                    }
            } else {
                Log.e(TAG, "bundle is null ");
            }
        }
    };
}
