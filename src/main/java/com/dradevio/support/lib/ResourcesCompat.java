/*
 * Static pass-through that loads a drawable by id, with an optional theme, through the support
 * library's ResourcesCompat.
 */
package com.dradevio.support.lib;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourcesCompat {

    public static Drawable getDrawable(Resources resources, int id, Resources.Theme theme) {
        return android.support.v4.content.res.ResourcesCompat.getDrawable(resources, id, theme);
    }

}
