package com.pelrotro.divineliturgy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrotro.divineliturgy.ui.Activity_Main;
import com.pelrotro.divineliturgy.ui.Activity_Splash;
import com.pelrotro.divineliturgy.utils.Common;
import com.pelrotro.divineliturgy.utils.DBAdapter;
import com.pelrotro.divineliturgy.utils.MySharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user does in the app: start it, use the drawer, lists and menus, read the screen.
 */
abstract class UserSteps extends AppTestSupport {

    static MySharedPreferences prefs() {
        return new MySharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The app's database, opened, for writing the rows a date-bound rule needs. */
    static DBAdapter db() {
        return new DBAdapter(RuntimeEnvironment.getApplication()).open();
    }

    /**
     * A later start (language chosen before): today has a Gospel (so the test holds on any date) and
     * the random-verses prompt was answered. Launches the launcher activity, follows it to
     * Activity_Main and lets the data setup finish.
     */
    static Activity_Main startApp() throws Exception {
        if (!prefs().getSharedPreferences().contains("randomVersesInterval")) {
            prefs().getMainEditor().putInt("randomVersesInterval", 0).commit();
        }
        prefs().getMainEditor().putString("chosenLanguage", "en").commit();
        db().writeCalendar("1", today(0), "Test theme", "Gospel", "John 3:16-18", "God so loved the world.", "Green");

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class, next).setup().get();
        AppTestSupport.waitFor(() -> ShadowToast.showedToast("phrases loaded!"));
        ShadowToast.reset();
        return main;
    }

    /** yyyy-MM-dd of today plus the given days, as the app writes dates. */
    static String today(int plusDays) {
        return Common.getMySQLDate(System.currentTimeMillis() + plusDays * 86400000L);
    }

    static void drawer(Activity_Main main, int position) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        shadowOf(drawer).performItemClick(position);
        idle();
    }

    static void menu(Activity_Main main, int itemId) {
        shadowOf(main).clickMenuItem(itemId);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row at position, scrolling it into view first. */
    static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The texts of every row of the list, each row's texts joined by " | ". */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            rows.add(String.join(" | ", texts(list.findViewHolderForAdapterPosition(i).itemView)));
        }
        return rows;
    }

    /** The visible texts under view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static void type(android.app.Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The text a chooser started by the activity shares. */
    static String sharedText(android.app.Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
    }
}
