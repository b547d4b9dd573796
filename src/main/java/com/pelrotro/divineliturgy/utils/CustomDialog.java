/*
 * Builds a dialog centered on screen with no dimming behind it. Because flags is assigned rather
 * than combined, it drops all default flags: touches outside reach the windows behind, and the
 * window may extend beyond screen limits.
 */
package com.pelrotro.divineliturgy.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

public class CustomDialog extends Dialog
{
    public CustomDialog(Context context)
    {
        super(context);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.dimAmount = 0f;
        wl.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        getWindow().setAttributes(wl);
    }
}
