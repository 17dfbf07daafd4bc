/*
 * Static pass-throughs that resolve color and color-state-list resource ids by delegating to the
 * support library's ContextCompat.
 */
package com.dradevio.support.lib;

import android.content.Context;
import android.content.res.ColorStateList;

public class ContextCompat {

    public static final int getColor(Context context, int id) {
        return android.support.v4.content.ContextCompat.getColor(context, id);
    }

    public static final ColorStateList getColorStateList(Context context, int id) {
        return android.support.v4.content.ContextCompat.getColorStateList(context, id);
    }

}
