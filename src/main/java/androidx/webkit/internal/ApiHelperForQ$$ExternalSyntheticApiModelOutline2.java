/*
 * Static helpers that build single Android platform objects, or set one window layout field, in
 * one call; three no-argument methods do nothing.
 */
package androidx.webkit.internal;

import android.app.job.JobInfo;
import android.media.AudioFocusRequest;
import android.net.Uri;
import android.view.WindowManager;

import dalvik.system.DelegateLastClassLoader;

public final class ApiHelperForQ$$ExternalSyntheticApiModelOutline2 {
    public static void m() {
    }

    public static void m$1() {
    }

    public static void m$2() {
    }

    public static AudioFocusRequest.Builder m(int i) {
        return new AudioFocusRequest.Builder(i);
    }

    public static JobInfo.TriggerContentUri m(Uri uri, int i) {
        return new JobInfo.TriggerContentUri(uri, i);
    }

    /**
     * Builds a class loader that searches the given dex path before asking its parent, the reverse
     * of the usual parent-first order.
     */
    public static DelegateLastClassLoader m(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    /**
     * Changes the passed params in place instead of returning a copy.
     */
    public static void m(WindowManager.LayoutParams layoutParams, int i) {
        layoutParams.layoutInDisplayCutoutMode = i;
    }
}
