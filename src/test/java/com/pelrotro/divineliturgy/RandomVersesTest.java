/*
 * Robolectric tests for the random verses tab of the main screen. versesTab starts the app,
 * switches to the tab and returns the tab's view after one new-verse tap. The tests then tap new
 * verse, pick a category, share and check the ad banner. tagsOf looks up the shown verse's tags in
 * the phrases table.
 */
package com.pelrotro.divineliturgy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.ui.Fragment_Random_Verses;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 5: the random verses tab. */
public class RandomVersesTest extends CalendarTestBase {

    @Test
    public void showsNewVersesByCategoryToShareUnderABanner() throws Exception {
        View tab = versesTab();
        String verse = verse(tab);
        tab.findViewById(R.id.imgNewVerse).performClick();
        // A new verse must differ from the one before it.
        assertNotEquals(verse, verse(tab));

        Spinner categories = tab.findViewById(R.id.categoryPicker);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < categories.getCount(); i++) {
            names.add(categories.getItemAtPosition(i));
        }
        // The picker lists All, then each tag in upper case.
        assertEquals(Arrays.asList("All", "FAITH", "HOPE", "LOVE", "PEACE"), names);
        // Position 3 is LOVE, and the stored tags are in mixed case, which is why Love is searched
        // for below.
        categories.setSelection(3);
        idle();
        assertTrue(tagsOf(verse(tab)).contains("Love"));

        tab.findViewById(R.id.imgShareVerse).performClick();
        // The application records the started chooser, and its EXTRA_INTENT holds the share
        // intent.
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(verse(tab) + " via Divine Liturgy", shared.getStringExtra(Intent.EXTRA_TEXT));
        // The banner shows when ad-free mode is off.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void noBannerWhileAdFree() throws Exception {
        // A temporary ad-free flag stamped with the current time hides the banner.
        prefs().edit().putBoolean("temporaryAdFree", true).putLong("tempAdFreeTimestamp", System.currentTimeMillis()).commit();
        assertEquals(View.GONE, versesTab().findViewById(R.id.adView).getVisibility());
    }

    /** The tab on first start, after a tap on new verse (it is built before the phrases are loaded). */
    private static View versesTab() throws InterruptedException {
        Activity_Main main = startMain("en");
        main.findViewById(R.id.radioVerses).performClick();
        // The tab is one of the child fragments of the fragment in the content frame.
        Fragment calendar = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment tab : calendar.getChildFragmentManager().getFragments()) {
            if (tab instanceof Fragment_Random_Verses) {
                tab.getView().findViewById(R.id.imgNewVerse).performClick();
                idle();
                return tab.getView();
            }
        }
        // Reached only when no child fragment is the random verses tab.
        throw new AssertionError("no random verses tab");
    }

    private static String verse(View tab) {
        return ((TextView) tab.findViewById(R.id.phraseText)).getText().toString();
    }

    private static String tagsOf(String verse) {
        // Walks the cursor that getPhrases(0L) returns and matches the exact phrase text; if
        // nothing matches it returns an empty string.
        Cursor phrases = db().getPhrases(0L);
        while (phrases.moveToNext()) {
            if (phrases.getString(phrases.getColumnIndexOrThrow("phText")).equals(verse)) {
                return phrases.getString(phrases.getColumnIndexOrThrow("phTags"));
            }
        }
        return "";
    }
}
