/*
 * Lets callers take a found view as any View subtype without writing a cast.
 */
package com.selvelix.jingyingquanzi.utils;

import android.app.Activity;
import android.view.View;

public class ViewUtils {

    /**
     * 免强转的findViewById
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
