/*
 * Checks Activity_Splash on first and later starts. A first start offers a radio choice of six
 * languages, stores the chosen code under chosenLanguage and opens Activity_Main on the calendar.
 * A later start skips the choice and passes on only the title, body, dataUpdate and appUpdate
 * extras of the intent that opened it, as a notification tap would bring them.
 */
package com.pelrotro.divineliturgy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.ui.Activity_Splash;
import com.pelrotro.divineliturgy.ui.Fragment_All_Calendar;
import com.pelrotro.divineliturgy.utils.MySharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FirstStartTest extends AppTestSupport {

    @Test
    public void choosingALanguageStoresItAndOpensTheCalendar() {
        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
        RadioGroup languages = splash.findViewById(R.id.radioLanguage);
        assertEquals(6, languages.getChildCount());
        // -1 means no radio button is checked, so no language is preselected.
        assertEquals(-1, languages.getCheckedRadioButtonId());

        ((RadioButton) splash.findViewById(R.id.radioEnglish)).performClick();

        // The choice is saved as the "en" code and read back through the same preferences the app
        // uses.
        assertEquals("en", new MySharedPreferences(RuntimeEnvironment.getApplication())
                .getSharedPreferences().getString("chosenLanguage", ""));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());

        // The started intent is fed into a new Activity_Main; idling the looper lets its first
        // fragment commit.
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof Fragment_All_Calendar);
    }

    @Test
    public void laterStartsGoStraightToTheMainScreenWithTheNotificationsExtras() {
        // commit writes synchronously, so the splash built next already sees a stored language.
        new MySharedPreferences(RuntimeEnvironment.getApplication()).getMainEditor().putString("chosenLanguage", "es").commit();
        Intent tapped = new Intent(Intent.ACTION_MAIN).putExtra("title", "New readings").putExtra("body", "Tap to fetch")
                .putExtra("dataUpdate", "1").putExtra("appUpdate", "1").putExtra("other", "dropped");

        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class, tapped).setup().get();

        // With a language stored the splash finishes at once instead of showing the choice.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());
        // All five extras are joined in one string; "other" is expected to be null because it is
        // not passed on.
        assertEquals("New readings Tap to fetch 1 1 null", next.getStringExtra("title") + " " + next.getStringExtra("body")
                + " " + next.getStringExtra("dataUpdate") + " " + next.getStringExtra("appUpdate") + " " + next.getStringExtra("other"));
    }
}
